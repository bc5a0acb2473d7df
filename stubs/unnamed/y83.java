/* STAND-IN for an internal class of a library the code copied (a Room invalidation-tracker version no served Room has; which one cannot be told from the code): it holds just the members NovelSuspendTask task 17 (the trigger sync) touches: the observed tables' state: per-table observer counts (b) and last-synced flags (c), the dirty flag (d), the locks (a, e) and the syncing flag (f). */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class y83 {
    public final ReentrantLock a = new ReentrantLock();
    public long[] b = new long[0];
    public boolean[] c = new boolean[0];
    public boolean d;
    public final ReentrantLock e = new ReentrantLock();
    public boolean f;
}
