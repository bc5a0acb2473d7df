package unnamed;

/**
 * Told when a request delivered its result to a target, when the target was cleared, and when
 * the request was reset.
 */
public interface ResultListener2 {
    void onResult(int code, ResultTarget target, ResultPayload result);

    void onCleared(ResultTarget target);

    void onReset();
}
