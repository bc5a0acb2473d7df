/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members NovelSuspendTask task 8 touches: a source whose value is fetched (a, suspending: it returns the value or COROUTINE_SUSPENDED). */
package unnamed;

public interface wf3 {
    Object a(Object continuation);
}
