package unnamed

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import com.renviro.app.data.ChatGptConversationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/** The app's data repository, as the AI chat steps name it. */
typealias HistoryRepository = DataRepository

/** One turn of a saved conversation (role and body): a [ChatMessage]. */
typealias ChatTurn = ChatMessage

/** A row of the AI chat history list: a saved conversation. */
typealias ChatHistoryEntry = ChatGptConversationEntity

/** Runs a step of the AI chat history the same way as [ContextTaskRunner]. */
typealias ChatExportWriter = ContextTaskRunner

/** A page an AI web-search answer was drawn from: its title and address. */
data class WebSearchSource(val title: String, val url: String)

/** Adds an AI web-search [answer], its [sources] listed under it, to the saved conversation (a new one when there is none), under [model]. */
suspend fun DataRepository.saveSearchResult(conversationId: Long, sources: List<WebSearchSource>, answer: String, model: String): Long {
    val entity = conversationDao.getById(conversationId)
    val saved = entity?.let { runCatching { org.json.JSONObject(it.messagesJson).optJSONArray("messages") }.getOrNull() } ?: org.json.JSONArray()
    val turns = ArrayList<ChatTurn>()
    for (i in 0 until saved.length()) saved.optJSONObject(i)?.let { turns.add(ChatMessage(it.optString("role"), it.optString("body"))) }
    val body = if (sources.isEmpty()) answer else answer + "\n\n" + sources.joinToString("\n") { "- " + it.title + " " + it.url }
    turns.add(ChatMessage("assistant", body))
    val preview = answer.replace(Regex("\\s+"), " ").trim().take(80)
    return chatGptConversationSave(this, conversationId, "", model, entity?.title ?: preview.take(40), turns, preview, System.currentTimeMillis())
}

/** The saved AI conversations (chatgpt_conversations). */
val DataRepository.conversationDao: ChatGptConversationDao
    get() = database.chatGptConversationDao()

/** The saved AI conversations, as the history steps name them. */
val DataRepository.dao: ChatGptConversationDao
    get() = conversationDao

/** Deletes the saved AI conversation [id]. */
suspend fun DataRepository.delete(id: Long) = conversationDao.delete(id)

/** One snapshot of the browser settings. */
suspend fun SettingsRepository.load(): SiteSettings = settings.first()

/** The AI chat's keys in the browser settings DataStore. */
object SettingsKeys {
    @JvmField val CHATGPT_API_KEY = stringPreferencesKey("chatgpt_api_key")
    @JvmField val CHATGPT_MODEL = SettingsRepository.CHATGPT_MODEL
}

/** Runs one history step (a suspend block) on the IO dispatcher for the app [context]. */
object ContextTaskRunner {
    suspend fun execute(context: Context, step: suspend () -> Any?): Any? = withContext(Dispatchers.IO) { step() }
}

/** Kind 1: deletes the saved conversation [conversationId] of [repo]. */
class HistoryRepoCoroutine(
    private val kind: Int,
    private val conversationId: Long,
    private val continuation: Any?,
    private val repo: DataRepository,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        if (kind == 1) repo.delete(conversationId)
        return Unit
    }
}

/** Kind 1: deletes every saved conversation of [repo]. */
class ChatHistoryStep(
    private val repo: DataRepository,
    private val continuation: Any?,
    private val kind: Int,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        if (kind == 1) repo.conversationDao.deleteAll()
        return Unit
    }
}

/** Writes a conversation on an open connection: kind 0 inserts it (the new id), 1 updates its row. */
class SaveEntityTask(
    private val dao: ChatGptConversationDao,
    private val entity: ChatGptConversationEntity,
    private val kind: Int,
) : (androidx.sqlite.SQLiteConnection) -> Any? {
    override fun invoke(connection: androidx.sqlite.SQLiteConnection): Any? =
        if (kind == 0) dao.insert(connection, entity) else dao.update(connection, entity)
}

/**
 * The AI chat history's functions: kind 17 reads the saved conversations on an open connection,
 * the latest first; kind 20 gives the text a conversation is searched by (title and preview).
 */
class IndexedFunction(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (kind) {
        17 -> ChatGptConversationDao_Impl.readAll(arg as androidx.sqlite.SQLiteConnection)
        20 -> (arg as ChatHistoryEntry).let { it.title + "\n" + it.preview }
        else -> null
    }
}
