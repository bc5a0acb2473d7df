/* STAND-IN for an internal class of a library the code copied (a Room invalidation-tracker version no served Room has; which one cannot be told from the code): it holds just the members NovelSuspendTask task 17 (the trigger sync) touches: the kind of transaction a block runs in. */
package unnamed;

public enum rr4 {
    DEFERRED,
    IMMEDIATE,
    EXCLUSIVE
}
