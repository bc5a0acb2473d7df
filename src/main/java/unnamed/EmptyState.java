/*
 * Immutable job state with no completion node that records only whether the job has started;
 * toString renders the flag as "Active" or "New".
 */
package unnamed;

public final class EmptyState implements IncompleteState {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public final JobNodeList getNode() {
        return null;
    }

    @Override
    public final boolean isActive() {
        return active;
    }

    @Override
    public final String toString() {
        return MessageBuilder.finish(new StringBuilder("Empty{"), active ? "Active" : "New", '}');
    }
}
