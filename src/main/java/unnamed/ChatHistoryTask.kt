/*
 * Runs a HistoryRepoCoroutine for one conversation through ContextTaskRunner, using the history
 * repo's context. Kind 0 runs it on the caller's dispatcher with no refresh. Any other kind runs
 * it on IO and then refreshes the activity.
 */
package unnamed

import android.content.Context
import com.renviro.app.ui.ai.ChatGptHistoryActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatHistoryTask(
    private val kind: Int,
    private val activity: ChatGptHistoryActivity,
    private val conversationId: Long,
) {
    suspend fun run() {
        if (kind == 0) {
            val repo = activity.historyRepo
            ContextTaskRunner.execute(
                repo.context as Context,
                HistoryRepoCoroutine(1, conversationId, null, repo),
            )
        } else {
            withContext(Dispatchers.IO) {
                val repo = activity.historyRepo
                ContextTaskRunner.execute(
                    repo.context as Context,
                    HistoryRepoCoroutine(1, conversationId, null, repo),
                )
            }
            // Runs after withContext returns, back on the caller's dispatcher, once the task has
            // finished.
            activity.refreshHistory()
        }
    }
}
