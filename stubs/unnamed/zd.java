/* STAND-IN for an internal class of a library the code copied (a CameraX camera-pipe PruningProcessingQueue of a version no served CameraX has): it holds just the members NovelSuspendTask task 9 (its processing loop) touches: the channel elements arrive on (i0), the pending elements (j0), how the pending list is pruned (prune), how one element is processed (process, a suspend (element) -> Unit) and what happens when the loop ends (c). */
package unnamed;

import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.Channel;

public final class zd {
    public final Channel<Object> i0;
    public final ArrayDeque<Object> j0 = new ArrayDeque<>();
    public final Function1<Object, Object> prune;
    public final Function2<Object, Object, Object> process;
    public Throwable closedWith;

    public zd(Channel<Object> i0, Function1<Object, Object> prune, Function2<Object, Object, Object> process) {
        this.i0 = i0;
        this.prune = prune;
        this.process = process;
    }

    /** The loop ended (with the failure, or null); nothing more is received. */
    public void c(Throwable failure) {
        closedWith = failure;
        i0.cancel(null);
    }
}
