/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 20 touches (a multi-process DataStore's coordinator factory, DataStore >= 1.1): the scope coordinators run in. */
package unnamed;

public interface FileLockScopeProvider {
    kotlin.coroutines.CoroutineContext scope();
}
