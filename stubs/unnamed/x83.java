/* STAND-IN for an internal class of a library the code copied (a Room invalidation-tracker version no served Room has; which one cannot be told from the code): it holds just the members NovelSuspendTask task 17 (the trigger sync) touches: what the sync does to a table's trigger. */
package unnamed;

public enum x83 {
    NO_OP,
    ADD,
    REMOVE
}
