/* STAND-IN for an internal class of a library the code copied (a Room invalidation-tracker version no served Room has; which one cannot be told from the code): it holds just the members NovelSuspendTask task 17 (the trigger sync) touches: the sync block run in the transaction, with the operations per table. */
package unnamed;

import kotlin.coroutines.Continuation;

public final class c83 {
    public final x83[] operations;
    public final yt4 tracker;
    public final sr4 connection;

    public c83(x83[] operations, yt4 tracker, sr4 connection, Continuation continuation) {
        this.operations = operations;
        this.tracker = tracker;
        this.connection = connection;
    }
}
