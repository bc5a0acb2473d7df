/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members NovelSuspendTask task 13 touches: an element of the drained queue. */
package unnamed;

public final class na4 {
}
