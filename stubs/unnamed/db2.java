/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members NovelSuspendTask task 10 touches: the object its block works on. */
package unnamed;

public final class db2 {
}
