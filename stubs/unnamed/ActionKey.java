/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 3 touches: a key compared by identity. */
package unnamed;

public final class ActionKey {
}
