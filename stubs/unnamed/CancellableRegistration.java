/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 22 touches: a registration detached when the job it watches ends. */
package unnamed;

public interface CancellableRegistration {
    void detach(Object reason);
}
