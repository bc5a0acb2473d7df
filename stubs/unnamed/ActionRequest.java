/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kinds 27 and 28 touch: a request routed to a producer. */
package unnamed;

public class ActionRequest {
}
