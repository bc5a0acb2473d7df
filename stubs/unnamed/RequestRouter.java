/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 27 touches: routes requests into its registry. */
package unnamed;

public class RequestRouter {
    public RequestRegistry registry;
}
