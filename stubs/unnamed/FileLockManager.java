/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 20 touches (a multi-process DataStore's file coordinator, DataStore >= 1.1): the coordinator of one file. */
package unnamed;

import java.io.File;

public final class FileLockManager {
    public final kotlin.coroutines.CoroutineContext context;
    public final File file;

    public FileLockManager(kotlin.coroutines.CoroutineContext context, File file) {
        this.context = context;
        this.file = file;
    }
}
