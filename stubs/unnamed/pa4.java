/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members NovelSuspendTask task 13 touches: a queue (e) drained while its mutex (c) is held. */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public final class pa4 {
    public final Mutex c = MutexKt.Mutex(false);
    public final ConcurrentLinkedQueue<na4> e = new ConcurrentLinkedQueue<>();
}
