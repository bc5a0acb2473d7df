/*
 * Keeps the chat as a mutable message list handed to ChatAdapter; every change to it is followed
 * by refreshViews. onCreate wires the views, reads the mode and an optional preset, disables
 * sending, then loads the quota and, in summarize mode, sends the page prompt. send appends the
 * user's message and launches a request on the main scope: the reply is fetched on IO, appended,
 * saved and the quota reloaded, while any failure appends an error message instead. The menu runs
 * ChatGptInitCoroutine steps or opens other screens, and a conversation picked in the history
 * returns through historyLauncher. The scope is cancelled in onDestroy, which also stops a running
 * request.
 */
package com.renviro.app.ui.ai

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.datastore.preferences.core.edit
import unnamed.SettingsKeys
import unnamed.BrowserSuspendTask
import unnamed.ChatModel
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import unnamed.ChatAdapter
import android.widget.TextView
import android.widget.Toast
import com.renviro.browser.R
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.renviro.app.data.AppDatabase
import com.renviro.app.data.ChatGptConversationEntity
import androidx.activity.result.contract.ActivityResultContracts
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AiApiClient
import unnamed.ChatGptInitCoroutine
import unnamed.DataRepository
import unnamed.chatGptConversationSave
import unnamed.conversationDao
import unnamed.AssistantPreset
import unnamed.AssistantPresets
import unnamed.BaseActivity
import unnamed.ChatBinding
import unnamed.ChatGptQuota
import unnamed.ChatGptQuotaCoroutine
import unnamed.ChatMarkdown
import unnamed.ChatMessage
import unnamed.SettingsRepository

/**
 * AI chat. Started with extras `mode` ("chat" or "summarize", with `page_url`, `page_title`,
 * `page_text`) and `analytics_entry`. The quota is loaded first; a message goes out only while it
 * has credits left. Answers are shown as markdown; a long press copies a message.
 */
class ChatGptActivity : BaseActivity() {
    /**
     * Made once per install by deviceId() and sent with every chat request; onCreate sets it
     * before anything can be sent.
     */
    @JvmField var deviceId: String = ""
    /**
     * Set by send. While it is true, send, retry, clear, new and delete do nothing, and the
     * adapter's progress check can only be true while it holds.
     */
    @JvmField var requestRunning = false
    /**
     * The coroutine that send launched last.
     */
    @JvmField var requestJob: Job? = null
    /**
     * Null until the first load, and again after a load fails; send refuses to send while it is
     * null.
     */
    @JvmField var quota: ChatGptQuota? = null
    /**
     * Handed to ChatAdapter at creation, so rows follow this list; after any change, refreshViews
     * must run to redraw them.
     */
    @JvmField val messages = ArrayList<ChatMessage>()
    /**
     * Only MODE_SUMMARIZE changes behaviour: the page prompt is sent once the quota has loaded.
     */
    @JvmField var mode = MODE_CHAT
    /**
     * Comes from EXTRA_AGENT or from an opened conversation; save stores its key with each
     * conversation.
     */
    @JvmField var agent: AssistantPreset? = null
    /** The saved conversations (chatgpt_conversations), the latest first. */
    @JvmField var conversations: List<ChatGptConversationEntity> = emptyList()
    /**
     * Used here only to write the API key.
     */
    val settingsRepo by lazy { SettingsRepository(this) }
    /** The quota was looked up once (whatever it said). */
    @JvmField var loaded = false
    /** The input takes a message now (the send button is enabled). */
    @JvmField var inputReady = false
    /** The input row, for the prompt suggestions (ActionClickListener kind 2). */
    @JvmField var binding: ChatBinding? = null
    /** The saved conversation shown (0: not saved yet) and its session key. */
    @JvmField var conversationId = 0L
    /**
     * Random for a new chat, replaced by the saved session_key when a conversation is opened, and
     * passed to every save.
     */
    @JvmField var sessionId: String = UUID.randomUUID().toString()
    /**
     * Lazy, so the database is reached only on first use.
     */
    val historyRepo by lazy { DataRepository(applicationContext, AppDatabase.getInstance(this)) }
    /** Opens the history; a conversation picked there comes back by id and is opened. */
    @Suppress("UNCHECKED_CAST")
    val historyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        scope.launch(block = BrowserSuspendTask(7, null, this, result) as suspend CoroutineScope.() -> Unit)
    }

    /**
     * Runs on the main dispatcher, so after each withContext the code is back on the main thread
     * before it touches messages and views.
     */
    private val scope = MainScope()
    /**
     * Set in onCreate; refreshViews, updateControls and updateStatus must not run before then.
     */
    private lateinit var list: RecyclerView
    /** The message list (ChatAdapter: markdown answers, copy, retry, long press). */
    lateinit var chatAdapter: ChatAdapter
    private lateinit var input: EditText
    private lateinit var sendButton: Button
    private lateinit var status: TextView

    /**
     * Order matters: the list and adapter are set before the preset greeting calls refreshViews,
     * and AiApiClient is initialised before any request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatgpt)
        setTitle(R.string.chatgpt_title)
        list = findViewById(R.id.list_chatgpt_messages)
        list.layoutManager = LinearLayoutManager(this)
        // The first lambda marks a row as in progress only when a request runs, the row is the
        // last one and it is not the user's. For example, with 3 messages only position 2 can
        // qualify.
        chatAdapter = ChatAdapter(
            messages,
            ChatMarkdown,
            { position: Int -> requestRunning && position == messages.size - 1 && messages[position].role != "user" },
            { message: ChatMessage -> copy(message.content) },
            { retry() },
            { text: String -> copy(text) },
        )
        list.adapter = chatAdapter
        input = findViewById(R.id.input_chatgpt)
        sendButton = findViewById(R.id.button_chatgpt_send)
        status = findViewById(R.id.text_chatgpt_status)
        // Pairs the input with the send button for the prompt suggestions.
        binding = ChatBinding(input, sendButton)
        AiApiClient.init(this)
        deviceId = deviceId(this)
        mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_CHAT
        // A chat started from an assistant preset opens with its greeting.
        agent = AssistantPresets.findPreset(intent.getStringExtra(EXTRA_AGENT))
        // The greeting appears at once, before the quota is known.
        agent?.let {
            messages.add(ChatMessage("assistant", it.greeting))
            refreshViews()
        }
        // The text is trimmed first. The input is cleared only when send returns true, so a
        // refused message stays in the box for another try.
        sendButton.setOnClickListener {
            val text = input.text.toString().trim()
            // An empty message is not sent.
            if (text.isNotEmpty() && send(text)) input.setText("")
        }
        // Sending stays disabled until loadQuota finishes.
        updateControls(false)
        // Summarize waits for the quota, because send refuses while the quota is null.
        scope.launch {
            loadQuota()
            if (mode == MODE_SUMMARIZE) summarize()
        }
    }

    /**
     * The fetch runs on IO. A cancellation is rethrown so that cancelling the scope stops it; any
     * other error leaves the quota null, which updateStatus shows as the network error.
     */
    private suspend fun loadQuota() {
        quota = try {
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.IO, ChatGptQuotaCoroutine(this, null, 0) as suspend CoroutineScope.() -> ChatGptQuota)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // Set even after a failure: the lookup happened.
        loaded = true
        updateStatus()
        // Enables sending whatever the result, unless a request runs; send itself still checks the
        // quota.
        updateControls(true)
    }

    private fun summarize() {
        // The page text is required; the title and URL may be empty.
        val text = intent.getStringExtra(EXTRA_PAGE_TEXT).orEmpty().trim()
        if (text.isEmpty()) {
            showMessage(getString(R.string.chatgpt_summarize_empty))
            return
        }
        val title = intent.getStringExtra(EXTRA_PAGE_TITLE).orEmpty()
        val url = intent.getStringExtra(EXTRA_PAGE_URL).orEmpty()
        // The prompt resource takes the title, the URL and the text, in that order.
        send(getString(R.string.chatgpt_summarize_prompt, title, url, text))
    }

    /** Sends [text] when the quota allows it; false when nothing was sent. */
    fun send(text: String): Boolean {
        // Only one request at a time.
        if (requestRunning) return false
        val current = quota
        // Covers both a quota that is not loaded or failed and one with no credits. The toast
        // shows the server's non-blank reason, else the generic empty-quota text, and nothing is
        // added.
        if (current == null || !current.canAsk) {
            showMessage(current?.disabledReason?.takeIf { it.isNotBlank() } ?: getString(R.string.chatgpt_quota_empty))
            return false
        }
        // Added before the snapshot, so the request includes the new question.
        messages.add(ChatMessage("user", text))
        requestRunning = true
        refreshViews()
        updateControls(false)
        // A copy taken now, so later changes to messages do not change what is sent.
        val history = messages.toList()
        requestJob = scope.launch {
            try {
                // The model picked in the menu, else the one the quota names.
                val model = (runStep(2) as String?)?.takeIf { it.isNotBlank() } ?: current.model
                val reply = withContext(Dispatchers.IO) { AiApiClient.chat(deviceId, model, history) }
                // The answer is appended before save, so the saved turns include it; the quota is
                // then reloaded to show the remaining credits.
                messages.add(ChatMessage("assistant", reply))
                save(reply)
                loadQuota()
            } catch (e: CancellationException) {
                // Rethrown so that a cancel from onDestroy is not turned into an error message.
                throw e
            } catch (e: Exception) {
                // The error message carries the flag true and takes the place of an answer; this
                // path does not save.
                messages.add(ChatMessage("assistant", getString(R.string.chatgpt_network_error), true))
            }
            // Runs after both success and failure.
            @Suppress("UNCHECKED_CAST")
            (ChatGptQuotaCoroutine(this@ChatGptActivity, null, 1) as suspend CoroutineScope.() -> Any?).invoke(this)
        }
        // True means the message was accepted; the reply arrives later.
        return true
    }

    suspend fun loadChats() = loadConversations()

    /**
     * Reads every saved row on IO into conversations.
     */
    suspend fun loadConversations() {
        conversations = withContext(Dispatchers.IO) { historyRepo.conversationDao.getAll() }
    }

    /** Reloads the saved conversations; the shown one is closed (a new one starts) when asked or when it is gone. */
    suspend fun reloadChats(closeCurrent: Boolean) {
        loadChats()
        // For example, conversationId 5 with no row 5 left starts a new conversation. An id of 0
        // (not saved) never counts as gone.
        if (closeCurrent || (conversationId > 0 && conversations.none { it.id == conversationId })) runStep(NEW_CONVERSATION)
    }

    fun resetMessages(list: List<ChatMessage>) {
        messages.clear()
        messages.addAll(list)
        refreshViews()
    }

    /** Runs ChatGptInitCoroutine [step] (see there). */
    suspend fun runStep(step: Int): Any? = ChatGptInitCoroutine(step, this).run()

    /** The model picked in the menu, else the one the quota names. */
    suspend fun currentModel(): ChatModel = ChatModel((runStep(2) as String?)?.takeIf { it.isNotBlank() } ?: quota?.model.orEmpty())

    /** Saves the conversation after an answer: titled by its first question, previewed by the answer. */
    private suspend fun save(reply: String) {
        // Error messages are left out of the saved turns. The title is the first line of the first
        // user message, cut to 40 characters, and is empty when there is none.
        val turns = ArrayList(messages.filter { !it.isError })
        val title = turns.firstOrNull { it.role == "user" }?.content.orEmpty().lineSequence().first().take(40)
        // Whitespace runs become one space, so "Hi\n\n there" becomes "Hi there", then the text is
        // cut to 80 characters.
        val preview = reply.replace(Regex("\\s+"), " ").trim().take(80)
        // The returned id is kept, so the next answer's save passes it instead of 0.
        conversationId = chatGptConversationSave(historyRepo, conversationId, sessionId, agent?.key.orEmpty(), title, turns, preview, System.currentTimeMillis())
    }

    /** Shows a saved conversation's messages ({"messages": [{"role", "body"}]}) in place of the current ones. */
    suspend fun openConversation(id: Long) {
        // If no row has this id, nothing changes.
        val entity = withContext(Dispatchers.IO) { historyRepo.conversationDao.getById(id) } ?: return
        // Malformed JSON or a missing array gives an empty list; the conversation still opens,
        // with no messages.
        val saved = runCatching { JSONObject(entity.messagesJson).optJSONArray("messages") }.getOrNull() ?: JSONArray()
        conversationId = entity.id
        sessionId = runCatching { JSONObject(entity.messagesJson).optString("session_key") }.getOrNull().orEmpty()
        agent = AssistantPresets.findPreset(entity.agentSlug)
        messages.clear()
        // Entries that are not objects are skipped. The stored key "body" becomes the message
        // content.
        for (i in 0 until saved.length()) {
            val item = saved.optJSONObject(i) ?: continue
            messages.add(ChatMessage(item.optString("role"), item.optString("body")))
        }
        refreshViews()
    }

    /**
     * Redraws the whole list, then scrolls to the newest message.
     */
    fun refreshViews() {
        chatAdapter.notifyDataSetChanged()
        if (messages.isNotEmpty()) list.scrollToPosition(messages.size - 1)
    }

    /** The retry button of the last answer: its question goes out again in place of it. */
    fun retry() {
        if (requestRunning) return
        // Example: [user A, assistant B, user C, assistant error]. The last question is at index
        // 2, so indices 3 and 2 are removed, leaving [A, B], and send adds C again.
        val question = messages.indexOfLast { it.role == "user" }
        if (question < 0) return
        val text = messages[question].content
        while (messages.size > question) messages.removeAt(messages.size - 1)
        refreshViews()
        send(text)
    }

    fun updateControls(enabled: Boolean) {
        // A running request keeps the button off even when enabled is true; inputReady mirrors the
        // result.
        sendButton.isEnabled = enabled && !requestRunning
        inputReady = sendButton.isEnabled
    }

    /**
     * A null quota shows the network error text, and the remaining credits are shown truncated to
     * an Int.
     */
    fun updateStatus() {
        val current = quota
        status.text = when {
            current == null -> getString(R.string.chatgpt_network_error)
            !current.canAsk -> current.disabledReason.takeIf { it.isNotBlank() } ?: getString(R.string.chatgpt_quota_empty)
            else -> getString(R.string.chatgpt_quota_status, current.remaining.toInt(), current.modelLabel)
        }
    }

    private fun copy(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", text))
        showMessage(getString(R.string.chatgpt_copied))
    }

    /** The clear-chat option (ActionClickListener kind 1): the shown conversation is emptied. */
    fun onOptionClicked() {
        if (requestRunning) return
        messages.clear()
        refreshViews()
        showMessage(getString(R.string.chatgpt_history_cleared))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The ids added here are the ones onOptionsItemSelected matches.
        menu.add(0, MENU_HISTORY, 0, R.string.chatgpt_menu_history)
        menu.add(0, MENU_NEW, 0, R.string.chatgpt_menu_new)
        menu.add(0, MENU_DELETE, 0, R.string.chatgpt_history_delete)
        menu.add(0, MENU_MODEL, 0, R.string.chatgpt_menu_model)
        menu.add(0, MENU_API_KEY, 0, R.string.chatgpt_menu_api_key)
        menu.add(0, MENU_AGENTS, 0, R.string.chatgpt_menu_agents)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_HISTORY -> scope.launch { runStep(5) }
            MENU_NEW -> if (!requestRunning) scope.launch { runStep(NEW_CONVERSATION) }
            // Step 0 runs only for a conversation that has a saved id; a new conversation follows
            // either way.
            MENU_DELETE -> if (!requestRunning) scope.launch {
                if (conversationId > 0) runStep(0)
                runStep(NEW_CONVERSATION)
            }
            MENU_MODEL -> scope.launch {
                // The dialog is prefilled with the saved model, else the quota's model, and the
                // chosen value goes on as a ChatModel.
                val saved = runStep(2) as String?
                editSetting(R.string.chatgpt_menu_model, saved ?: quota?.model.orEmpty(), false) { value ->
                    @Suppress("UNCHECKED_CAST")
                    scope.launch(block = BrowserSuspendTask(8, null, this@ChatGptActivity, ChatModel(value)) as suspend CoroutineScope.() -> Unit)
                }
            }
            MENU_API_KEY -> scope.launch {
                val saved = runStep(4) as String?
                editSetting(R.string.chatgpt_menu_api_key, saved.orEmpty(), true) { value ->
                    scope.launch {
                        // A blank value (also the clear button) runs step 1; any other value is
                        // written under CHATGPT_API_KEY.
                        if (value.isBlank()) runStep(1) else settingsRepo.dataStore.edit { it[SettingsKeys.CHATGPT_API_KEY] = value }
                    }
                }
            }
            MENU_AGENTS -> startActivity(Intent(this, ChatGptAgentsActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled item returns true; unknown ids go to the superclass.
        return true
    }

    /** A one-field dialog for a chat setting; OK hands on the text (blank clears it), and the key dialog has a clear button. */
    private fun editSetting(titleRes: Int, current: String, clearable: Boolean, onSave: (String) -> Unit) {
        val field = EditText(this)
        field.setText(current)
        val builder = AlertDialog.Builder(this).setTitle(titleRes).setView(field)
            .setPositiveButton(android.R.string.ok) { _, _ -> onSave(field.text.toString().trim()) }
            .setNegativeButton(android.R.string.cancel, null)
        // Clear passes "", which the key handler treats as blank.
        if (clearable) builder.setNeutralButton(R.string.chatgpt_api_key_clear) { _, _ -> onSave("") }
        builder.show()
    }

    fun showMessage(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // Cancels the request and any pending quota or step coroutines before the activity is torn
        // down.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        @JvmField val stableFlags = 0
        const val EXTRA_MODE = "mode"
        const val EXTRA_ANALYTICS_ENTRY = "analytics_entry"
        const val EXTRA_AGENT = "agent"
        const val EXTRA_PAGE_URL = "page_url"
        const val EXTRA_PAGE_TITLE = "page_title"
        const val EXTRA_PAGE_TEXT = "page_text"
        const val MODE_CHAT = "chat"
        const val MODE_SUMMARIZE = "summarize"
        /** A ChatGptInitCoroutine step past 0..7: a new conversation. */
        const val NEW_CONVERSATION = 8
        const val MENU_HISTORY = 1
        const val MENU_NEW = 2
        const val MENU_DELETE = 3
        const val MENU_MODEL = 4
        const val MENU_API_KEY = 5
        const val MENU_AGENTS = 6

        /** This install's id for the AI quota, made once. */
        fun deviceId(context: Context): String {
            // The first call stores a random UUID under "device_id" in AiApiClient.PREFS, and
            // later calls return that stored value; apply writes it in the background.
            val prefs = context.getSharedPreferences(AiApiClient.PREFS, Context.MODE_PRIVATE)
            prefs.getString("device_id", null)?.let { return it }
            val id = UUID.randomUUID().toString()
            prefs.edit().putString("device_id", id).apply()
            return id
        }
    }
}
