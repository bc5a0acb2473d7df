/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 8 touches: a disk cache whose journal failed to write. */
package unnamed;

public class JournalCache {
    public boolean hasJournalErrors;
}
