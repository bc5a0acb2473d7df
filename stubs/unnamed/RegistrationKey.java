/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 22's constructor takes: the key a registration was made under. */
package unnamed;

public final class RegistrationKey {
}
