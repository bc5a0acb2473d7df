package com.renviro.app.ui.ai

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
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
import com.renviro.app.data.ChatGptConversationEntity
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AiApiClient
import unnamed.AppComponent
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
    @JvmField var deviceId: String = ""
    @JvmField var requestRunning = false
    @JvmField var requestJob: Job? = null
    @JvmField var quota: ChatGptQuota? = null
    @JvmField val messages = ArrayList<ChatMessage>()
    @JvmField var mode = MODE_CHAT
    @JvmField var agent: AssistantPreset? = null
    /** The saved conversations (chatgpt_conversations), the latest first. */
    @JvmField var conversations: List<ChatGptConversationEntity> = emptyList()
    val settingsRepo by lazy { SettingsRepository(this) }
    /** The quota was looked up once (whatever it said). */
    @JvmField var loaded = false
    /** The input takes a message now (the send button is enabled). */
    @JvmField var inputReady = false
    /** The input row, for the prompt suggestions (ActionClickListener kind 2). */
    @JvmField var binding: ChatBinding? = null

    private val scope = MainScope()
    private lateinit var list: LinearLayout
    private lateinit var input: EditText
    private lateinit var sendButton: Button
    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatgpt)
        setTitle(R.string.chatgpt_title)
        list = findViewById(R.id.list_chatgpt_messages)
        input = findViewById(R.id.input_chatgpt)
        sendButton = findViewById(R.id.button_chatgpt_send)
        status = findViewById(R.id.text_chatgpt_status)
        binding = ChatBinding(input, sendButton)
        AiApiClient.init(this)
        deviceId = deviceId(this)
        mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_CHAT
        // A chat started from an assistant preset opens with its greeting.
        agent = AssistantPresets.findPreset(intent.getStringExtra(EXTRA_AGENT))
        agent?.let {
            messages.add(ChatMessage("assistant", it.greeting))
            refreshViews()
        }
        sendButton.setOnClickListener {
            val text = input.text.toString().trim()
            // An empty message is not sent.
            if (text.isNotEmpty() && send(text)) input.setText("")
        }
        updateControls(false)
        scope.launch {
            loadQuota()
            if (mode == MODE_SUMMARIZE) summarize()
        }
    }

    private suspend fun loadQuota() {
        quota = try {
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.IO, ChatGptQuotaCoroutine(this, null, 0) as suspend CoroutineScope.() -> ChatGptQuota)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        loaded = true
        updateStatus()
        updateControls(true)
    }

    private fun summarize() {
        val text = intent.getStringExtra(EXTRA_PAGE_TEXT).orEmpty().trim()
        if (text.isEmpty()) {
            showMessage(getString(R.string.chatgpt_summarize_empty))
            return
        }
        val title = intent.getStringExtra(EXTRA_PAGE_TITLE).orEmpty()
        val url = intent.getStringExtra(EXTRA_PAGE_URL).orEmpty()
        send(getString(R.string.chatgpt_summarize_prompt, title, url, text))
    }

    /** Sends [text] when the quota allows it; false when nothing was sent. */
    fun send(text: String): Boolean {
        if (requestRunning) return false
        val current = quota
        if (current == null || !current.canAsk) {
            showMessage(current?.disabledReason?.takeIf { it.isNotBlank() } ?: getString(R.string.chatgpt_quota_empty))
            return false
        }
        messages.add(ChatMessage("user", text))
        requestRunning = true
        refreshViews()
        updateControls(false)
        val history = messages.toList()
        requestJob = scope.launch {
            try {
                val reply = withContext(Dispatchers.IO) { AiApiClient.chat(deviceId, current.model, history) }
                messages.add(ChatMessage("assistant", reply))
                loadQuota()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                messages.add(ChatMessage("assistant", getString(R.string.chatgpt_network_error), true))
            }
            @Suppress("UNCHECKED_CAST")
            (ChatGptQuotaCoroutine(this@ChatGptActivity, null, 1) as suspend CoroutineScope.() -> Any?).invoke(this)
        }
        return true
    }

    suspend fun loadConversations() {
        conversations = withContext(Dispatchers.IO) { AppComponent.get().database().chatGptConversationDao().getAll() }
    }

    /** Shows a saved conversation's messages ({"messages": [{"role", "body"}]}) in place of the current ones. */
    suspend fun openConversation(id: Long) {
        val entity = withContext(Dispatchers.IO) { AppComponent.get().database().chatGptConversationDao().getById(id) } ?: return
        val saved = runCatching { JSONObject(entity.messagesJson).optJSONArray("messages") }.getOrNull() ?: JSONArray()
        messages.clear()
        for (i in 0 until saved.length()) {
            val item = saved.optJSONObject(i) ?: continue
            messages.add(ChatMessage(item.optString("role"), item.optString("body")))
        }
        refreshViews()
    }

    fun refreshViews() {
        list.removeAllViews()
        for (message in messages) {
            val view = TextView(this)
            view.setPadding(24, 16, 24, 16)
            view.setTextIsSelectable(false)
            view.text = if (message.role == "user" || message.isError) message.content else ChatMarkdown.render(message.content)
            view.setOnLongClickListener {
                copy(message)
                true
            }
            list.addView(view)
        }
    }

    fun updateControls(enabled: Boolean) {
        sendButton.isEnabled = enabled && !requestRunning
        inputReady = sendButton.isEnabled
    }

    fun updateStatus() {
        val current = quota
        status.text = when {
            current == null -> getString(R.string.chatgpt_network_error)
            !current.canAsk -> current.disabledReason.takeIf { it.isNotBlank() } ?: getString(R.string.chatgpt_quota_empty)
            else -> getString(R.string.chatgpt_quota_status, current.remaining.toInt(), current.modelLabel)
        }
    }

    private fun copy(message: ChatMessage) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", message.content))
        showMessage(getString(R.string.chatgpt_copied))
    }

    /** The clear-chat option (ActionClickListener kind 1): the shown conversation is emptied. */
    fun onOptionClicked() {
        if (requestRunning) return
        messages.clear()
        refreshViews()
        showMessage(getString(R.string.chatgpt_history_cleared))
    }

    fun showMessage(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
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

        /** This install's id for the AI quota, made once. */
        fun deviceId(context: Context): String {
            val prefs = context.getSharedPreferences(AiApiClient.PREFS, Context.MODE_PRIVATE)
            prefs.getString("device_id", null)?.let { return it }
            val id = UUID.randomUUID().toString()
            prefs.edit().putString("device_id", id).apply()
            return id
        }
    }
}
