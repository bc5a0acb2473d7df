/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members NovelSuspendTask task 7 touches: a camera presence source, whether it still monitors (l0), how it applies a camera set (d) and its fresh query (a). */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public interface lj {
    AtomicBoolean getL0();

    void d(List<?> cameras, Throwable error);

    ListenableFuture<?> a();
}
