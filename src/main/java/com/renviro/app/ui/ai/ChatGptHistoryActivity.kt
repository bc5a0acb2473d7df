/*
 * Opens the saved conversations and loads them through ChatHistoryCoroutine kind 1, once at start
 * and again on each search change with the trimmed query. The clear button runs kind 3, and delete
 * runs ChatHistoryTask kind 1 with the row's id. open returns RESULT_OK with
 * EXTRA_CONVERSATION_ID, which ChatGptActivity's history launcher receives before opening that
 * conversation.
 */
package com.renviro.app.ui.ai

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renviro.browser.R
import kotlinx.coroutines.launch
import com.renviro.app.data.AppDatabase
import unnamed.BaseActivity
import unnamed.ChatHistoryCoroutine
import unnamed.ChatHistoryEntry
import unnamed.ChatHistoryTask
import unnamed.DataRepository
import unnamed.HistoryAdapter

/** The views of activity_chatgpt_history. */
class ChatGptHistoryBinding(
    @JvmField val search: EditText,
    @JvmField val clearButton: Button,
    @JvmField val list: RecyclerView,
    @JvmField val empty: TextView,
)

/**
 * The saved AI conversations, grouped by day and filtered by the search text. A row opens its
 * conversation in the chat (the result carries its id); its delete button removes it; "clear all"
 * removes every one.
 */
class ChatGptHistoryActivity : BaseActivity() {
    /**
     * Lazy, so the database is reached only on first use.
     */
    val historyRepo by lazy { DataRepository(applicationContext, AppDatabase.getInstance(this)) }
    @JvmField var historyItems: List<ChatHistoryEntry> = emptyList()
    @JvmField var searchQuery = ""
    @JvmField var historyAdapter: HistoryAdapter? = null
    lateinit var binding: ChatGptHistoryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatgpt_history)
        setTitle(R.string.chatgpt_history_title)
        binding = ChatGptHistoryBinding(
            findViewById(R.id.input_chatgpt_history_search),
            findViewById(R.id.button_chatgpt_history_clear),
            findViewById(R.id.list_chatgpt_history),
            findViewById(R.id.text_chatgpt_history_empty),
        )
        binding.list.layoutManager = LinearLayoutManager(this)
        // Every edit starts a new load; earlier loads still running are not cancelled.
        binding.search.doAfterTextChanged { s ->
            searchQuery = s?.toString().orEmpty().trim()
            lifecycleScope.launch { loadHistory() }
        }
        binding.clearButton.setOnClickListener { lifecycleScope.launch { ChatHistoryCoroutine(3, this@ChatGptHistoryActivity).run() } }
        lifecycleScope.launch { loadHistory() }
    }

    suspend fun loadHistory() {
        ChatHistoryCoroutine(1, this).run()
    }

    suspend fun refreshHistory() = loadHistory()

    /**
     * Exactly one of the empty text and the list is visible.
     */
    fun showEmptyState(empty: Boolean) {
        binding.empty.visibility = if (empty) View.VISIBLE else View.GONE
        binding.list.visibility = if (empty) View.GONE else View.VISIBLE
    }

    /** Hands the conversation back to the chat, which opens it. */
    fun open(entry: ChatHistoryEntry) {
        // The id goes back under EXTRA_CONVERSATION_ID, the key the caller reads.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_CONVERSATION_ID, entry.id))
        finish()
    }

    fun delete(entry: ChatHistoryEntry) {
        // Runs on the lifecycle scope, so it stops if the screen is destroyed.
        lifecycleScope.launch { ChatHistoryTask(1, this@ChatGptHistoryActivity, entry.id).run() }
    }

    companion object {
        const val EXTRA_CONVERSATION_ID = "conversation_id"
    }
}
