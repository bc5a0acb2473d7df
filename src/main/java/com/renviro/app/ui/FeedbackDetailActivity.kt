/*
 * Shows one feedback conversation, whose id comes from the thread_id extra and is empty when that
 * extra is absent. onCreate inflates DetailBinding and wires the submit button to ClickDispatcher
 * kind 6. It then calls refreshThread, which runs BrowserSuspendTask kind 21 on the IO dispatcher
 * and hands the returned thread to showThread.
 */
package com.renviro.app.ui

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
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
import unnamed.DetailBinding
import unnamed.FeedbackThread
import unnamed.SettingsRepository

/**
 * One feedback conversation (extra `thread_id`): its messages, and a reply box whose send button
 * (ClickDispatcher 6) posts the reply through BrowserSuspendTask 22.
 */
class FeedbackDetailActivity : BaseActivity() {
    lateinit var binding: DetailBinding
    @JvmField var deviceId: String = ""
    @JvmField var threadId: String = ""
    @JvmField var submitting = false
    @JvmField var submitJob: Job? = null
    @JvmField var submitCount = 0
    val settingsRepo by lazy { SettingsRepository(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.feedback_title)
        threadId = intent.getStringExtra("thread_id").orEmpty()
        binding = DetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.submitButton.setOnClickListener(ClickDispatcher(this, 6))
        refreshThread()
    }

    /** Loads the conversation again (BrowserSuspendTask 21) and shows it. */
    fun refreshThread() {
        // No job is kept here, so two refreshes can run at once, and the one that finishes last
        // decides what is shown.
        lifecycleScope.launch {
            try {
                val load = BrowserSuspendTask(this@FeedbackDetailActivity, null, 21) as suspend CoroutineScope.() -> Any?
                showThread(withContext(Dispatchers.IO, load) as FeedbackThread)
            } catch (e: CancellationException) {
                // Rethrown so a cancellation shows no error toast, for example when the screen is
                // destroyed.
                throw e
            } catch (e: Exception) {
                val message = e.message ?: getString(R.string.feedback_load_failed)
                Toast.makeText(this@FeedbackDetailActivity, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    fun showThread(thread: FeedbackThread) {
        // The screen title becomes the subject, or the untitled string when it is blank. The
        // messages are joined as "author: body", with a blank line between them.
        title = thread.subject.ifBlank { getString(R.string.feedback_untitled) }
        binding.threadView.text = thread.messages.joinToString("\n\n") { it.author + ": " + it.body }
    }
}
