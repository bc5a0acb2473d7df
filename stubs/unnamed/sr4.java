/* STAND-IN for an internal class of a library the code copied (a Room invalidation-tracker version no served Room has; which one cannot be told from the code): it holds just the members NovelSuspendTask task 17 (the trigger sync) touches: the database connection: whether it is in a transaction (a) and running a block in a transaction (d). */
package unnamed;

public interface sr4 {
    Object a(Object continuation);

    Object d(rr4 mode, Object block, Object continuation);
}
