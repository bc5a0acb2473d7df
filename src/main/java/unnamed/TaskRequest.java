package unnamed;

/**
 * One request of a batch; target is what it runs against, null when it has none.
 */
public final class TaskRequest {
    public final Object target;

    public TaskRequest(Object target) {
        this.target = target;
    }
}
