/*
 * Deletes history entries up to a cutoff and then reloads the history screen. The non-zero variant
 * switches to Dispatchers.IO and, inside that block, builds a variant-0 instance with the same
 * activity and cutoff. Variant 0 reads the activity's dataRepo and passes the repo's context and a
 * HistoryDeleteJob(0, cutoff, repo) lambda to ContextRunner.execute.
 */
package unnamed

import com.renviro.app.ui.HistoryActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspend lambdas for `HistoryActivity`. `variant` 0 runs inside the nested `withContext` of the other variant.
 */
class HistoryPurgeJob(
    private val variant: Int,
    private val historyActivity: HistoryActivity,
    private val cutoff: Long,
) {
    suspend fun run() {
        when (variant) {
            0 -> {
                val repo = historyActivity.dataRepo
                ContextRunner.execute(repo.context) { HistoryDeleteJob(0, cutoff, repo).run() }
            }
            else -> {
                withContext(Dispatchers.IO) {
                    HistoryPurgeJob(0, historyActivity, cutoff).run()
                }
                // This call runs only after withContext has returned, so the deletion has finished
                // first, and it runs back on the caller's dispatcher rather than on IO.
                historyActivity.reloadHistory()
            }
        }
    }
}
