/*
 * Runs one startup action chosen by kind: a three-second delay, a read of all download records for
 * kinds 1 and 2, a positivity check on the argument, or otherwise a non-forced DownloadRepository
 * refresh.
 */
package unnamed

import com.renviro.app.BrowserApp
import kotlinx.coroutines.delay

class StartupTask(private val kind: Int) {
    suspend fun run(argument: Any?): Any? {
        return when (kind) {
            0 -> delay(3000L)

            1 -> BrowserApp.instance.database.downloadDao().getAll()

            2 -> BrowserApp.instance.database.downloadDao().getAll()

            // A null or non-Number argument makes the cast throw.
            3 -> (argument as Number).toInt() > 0

            else -> DownloadRepository.refresh(
                force = false
            )
        }
    }
}
