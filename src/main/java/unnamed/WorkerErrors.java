package unnamed;

/**
 * A worker factory's broken contract: the message is the parts joined.
 */
public final class WorkerErrors {
    private WorkerErrors() {
    }

    public static void throwConcatenated(String... parts) {
        StringBuilder message = new StringBuilder();
        for (String part : parts) {
            message.append(part);
        }
        throw new IllegalStateException(message.toString());
    }
}
