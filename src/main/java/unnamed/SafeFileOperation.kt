/*
 * Runs a suspending file operation and rethrows any IOException that is not already a
 * FileAccessException as one wrapped by FileAccessErrors for the folder.
 */
package unnamed

import java.io.File
import java.io.IOException

suspend fun <T> runFileOperation(folderName: File, operation: suspend () -> T): T {
    try {
        return operation()
    } catch (e: IOException) {
        if (e !is FileAccessException) {
            // The file is probed before the error is wrapped
            throw if (folderName.exists()) {
                folderName.isFile
                folderName.canRead()
                folderName.canWrite()
                FileAccessErrors.wrap(folderName, e)
            } else {
                FileAccessErrors.wrap(folderName, e)
            }
        }
        // A FileAccessException is rethrown unchanged, so nested calls never wrap it twice.
        throw e
    }
}
