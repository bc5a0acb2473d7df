/* STAND-IN for an internal class of a library the code copied (a Room invalidation-tracker version no served Room has; which one cannot be told from the code): it holds just the members NovelSuspendTask task 17 (the trigger sync) touches: the tracker, whose observed tables' state is h. */
package unnamed;

public final class yt4 {
    public final y83 h = new y83();
}
