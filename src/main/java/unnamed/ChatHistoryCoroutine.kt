/*
 * Runs one chat-history task on a ChatGptHistoryActivity, chosen by an integer mode. Mode 0 runs a
 * Room query and returns its result. Mode 1 calls mode 0 on the IO dispatcher, groups the entries
 * by the search query and shows them in the list. Mode 2 runs the export writer with a history
 * step, and any other mode calls mode 2 on IO, shows a cleared toast and reloads the history.
 * Modes other than 0 return Unit.
 */
package unnamed

import android.widget.Toast
import androidx.room.util.performSuspending
import com.renviro.app.ui.ai.ChatGptHistoryActivity
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ChatHistoryCoroutine(
    private val mode: Int,
    private val activity: ChatGptHistoryActivity
){

    suspend fun run(): Any? {

        return when(mode){

            0 -> {
                val repo = activity.historyRepo
                performSuspending(repo.dao.db, true, false, IndexedFunction(17))
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                activity.historyItems = withContext(Dispatchers.IO) {
                    // A nested instance runs mode 0 off the main thread, and the cast is
                    // unchecked, so a result that is not a list fails only where it is used.
                    ChatHistoryCoroutine(0, activity).run()
                } as List<ChatHistoryEntry>
                val groupedItems = ChatGptHistoryMessageApplier.group(
                    activity.historyItems,
                    activity.searchQuery,
                    IndexedFunction(20)
                )
                val adapter = activity.historyAdapter
                // The adapter is created once and stored on the activity with a copied ArrayList.
                // Later loads replace its items in place, and notifyDataSetChanged redraws every
                // row.
                if (adapter == null) {
                    val binding = activity.binding
                    binding.list.adapter = HistoryAdapter(
                        ArrayList(groupedItems),
                        HistoryActivityAction(activity, 0),
                        HistoryActivityAction(activity, 1),
                        1
                    ).also {
                        activity.historyAdapter = it
                    }
                } else {
                    adapter.items.clear()
                    adapter.items.addAll(groupedItems)
                    adapter.notifyDataSetChanged()
                }

                activity.showEmptyState(groupedItems.isEmpty())
                Unit
            }

            2 -> {
                val repo = activity.historyRepo
                ChatExportWriter.execute(
                    repo.context,
                    ChatHistoryStep(repo, null, 1)
                )
                Unit
            }

            else -> {
                withContext(Dispatchers.IO) {
                    ChatHistoryCoroutine(2, activity).run()
                }
                // The toast is shown only after the IO work has finished.
                Toast.makeText(activity, R.string.chatgpt_history_cleared, Toast.LENGTH_SHORT).show()
                activity.loadHistory()
                Unit
            }

        }

    }

}
