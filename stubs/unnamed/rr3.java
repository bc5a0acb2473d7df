/* STAND-IN for an internal class of a library the code copied (a WorkManager constraints-tracking version no served WorkManager has; which one cannot be told from the code): it holds just the members NovelSuspendTask task 18 touches: the tracker's constraint controllers (a). */
package unnamed;

import java.util.List;

public final class rr3 {
    public final List<sk0> a;

    public rr3(List<sk0> a) {
        this.a = a;
    }
}
