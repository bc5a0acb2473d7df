/* STAND-IN for the continuation CallbackDispatcher kind 1 hands to io.legado AnalyzeUrl.handleRequest (a compiled suspend call of the copied library code): just the type. */
package unnamed;

public interface RequestContinuation {
}
