/*
 * Shows this device's feedback conversations as a list. onCreate wires the list and the
 * new-feedback button, then refreshThreads runs BrowserSuspendTask kind 20 on the IO dispatcher
 * and puts the returned page's threads into the adapter. refreshJob holds the one load in flight,
 * so a newer refresh cancels the older one before it can overwrite the list. A row tap passes the
 * thread's id to FeedbackDetailActivity as the thread_id extra.
 */
package com.renviro.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renviro.browser.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseActivity
import unnamed.BrowserSuspendTask
import unnamed.ClickDispatcher
import unnamed.FeedbackThread
import unnamed.FeedbackThreadPage
import unnamed.SettingsRepository

/**
 * Feedback (menu item 26): this device's conversations with the developers (BrowserSuspendTask
 * 20); a tap opens one (FeedbackDetailActivity), "new feedback" (ClickDispatcher 5) writes one.
 */
class FeedbackActivity : BaseActivity() {
    @JvmField var deviceId: String = ""
    val settingsRepo by lazy { SettingsRepository(this) }
    /**
     * Each row shows the subject, or the untitled string when the subject is blank, and a meta
     * line built from the thread's status and its message count.
     */
    private val adapter = SiteRowAdapter<FeedbackThread> { holder, thread ->
        holder.title.text = thread.subject.ifBlank { getString(R.string.feedback_untitled) }
        holder.meta.text = getString(R.string.feedback_row_meta, thread.status, thread.messages.size.toString())
        holder.itemView.setOnClickListener {
            startActivity(Intent(this, FeedbackDetailActivity::class.java).putExtra("thread_id", thread.threadId))
        }
    }
    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.feedback_title)
        setContentView(R.layout.activity_feedback)
        emptyView = findViewById(R.id.text_hint)
        val list = findViewById<SafeRecyclerView>(R.id.recycler)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<Button>(R.id.button_feedback_new).setOnClickListener(ClickDispatcher(this, 5))
        refreshThreads()
    }

    private var refreshJob: Job? = null

    /** Loads the device's conversations again and lists them (a newer load cancels an older one). */
    fun refreshThreads() {
        // Cancelling first means only the latest load can replace adapter.items, because a
        // cancelled load never reaches the adapter update.
        refreshJob?.cancel()
        refreshJob = lifecycleScope.launch {
            try {
                val load = BrowserSuspendTask(this@FeedbackActivity, null, 20) as suspend CoroutineScope.() -> Any?
                val page = withContext(Dispatchers.IO, load) as FeedbackThreadPage
                adapter.items = page.threads
                adapter.notifyDataSetChanged()
                emptyView.visibility = if (page.threads.isEmpty()) View.VISIBLE else View.GONE
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Toast.makeText(this@FeedbackActivity, e.message ?: getString(R.string.feedback_load_failed), Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        @JvmField val stableFlag = 0
    }
}
