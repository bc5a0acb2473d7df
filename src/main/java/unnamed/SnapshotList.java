package unnamed;

import java.util.ArrayList;

/**
 * Snapshots in the order they were taken.
 */
public final class SnapshotList extends ArrayList<Snapshot> {
}
