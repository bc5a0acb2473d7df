/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 3 touches: an entry carrying its key. */
package unnamed;

public class KeyedEntry {
    public Object key;
}
