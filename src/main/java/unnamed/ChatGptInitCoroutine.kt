/*
 * Runs one ChatGptActivity background task chosen by caseIndex and returns its result as Any?, so
 * callers must know what each index yields: settings reads give the stored value or null, delete
 * gives the repository's result, and other actions give Unit.
 */
package unnamed

import android.content.Intent
import androidx.datastore.preferences.core.edit
import com.renviro.app.ui.ai.ChatGptActivity
import com.renviro.app.ui.ai.ChatGptHistoryActivity
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class ChatGptInitCoroutine(
    private val caseIndex: Int,
    private val activity: ChatGptActivity
) {
    // 按 caseIndex 执行 ChatGptActivity 的对应后台操作，并返回其结果。
    public suspend fun run(): Any? {
        return when (caseIndex) {
        0 -> {
                activity.historyRepo.delete(activity.conversationId)
            }
        1 -> {
                activity.settingsRepo.dataStore.edit { it.remove(SettingsKeys.CHATGPT_API_KEY) }
                Unit
            }
        2 -> {
                // Only the first emission of the preferences flow is taken, so this is a one-time
                // read of the stored model.
                activity.settingsRepo.dataStore.data.map { it[SettingsKeys.CHATGPT_MODEL] }.first()
            }
        3 -> {
                activity.settingsRepo.load()
            }
        4 -> {
                activity.settingsRepo.dataStore.data.map { it[SettingsKeys.CHATGPT_API_KEY] }.first()
            }
        5 -> {
                // Chats are loaded before the history screen is launched.
                activity.loadChats()
                val intent = Intent(activity, ChatGptHistoryActivity::class.java)
                activity.historyLauncher.launch(intent)
                Unit
            }
        6 -> {
                activity.loadChats()
                Unit
            }
        7 -> {
                activity.reloadChats(closeCurrent = false)
                Unit
            }
        else -> {
                activity.loadChats()
                activity.conversationId = 0L
                activity.sessionId = UUID.randomUUID().toString()
                activity.resetMessages(emptyList())
                Unit
            }
        }
    }
}
