/*
 * Checks that conversation rows written straight into the chatgpt_conversations table are listed
 * by ChatGptActivity newest first, and that opening one restores its messages. save() inserts the
 * rows with raw SQL before the activity starts. The test then calls loadConversations and
 * openConversation inside the activity's lifecycleScope and waits until that coroutine flags that
 * it has finished.
 */
package com.renviro.app.ui.ai

import android.app.Application
import android.content.Context
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renviro.app.data.AppDatabase
import com.renviro.browser.R
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AiApiClient
import unnamed.AiStubServer
import unnamed.AppComponent

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatGptConversationTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = AiStubServer(dailyCredits = 5)

    @After
    fun stop() {
        // Closing the database singleton and setting it to null means the next test opens a new
        // database instead of reusing this one's rows.
        server.close()
        AppDatabase.instance?.close()
        AppDatabase.instance = null
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 seconds. Each pass idles the main looper so posted coroutine work can
        // run, then sleeps 10 ms. check throws IllegalStateException "timed out" once the deadline
        // passes with the condition still false.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Stores each (role, body) pair in order under "messages", next to a session_key. The preview
     * is the first turn's body, so at least one turn is needed or first() throws. createdAt equals
     * updatedAt.
     */
    private fun save(title: String, updatedAt: Long, vararg turns: Pair<String, String>) {
        val messages = JSONArray()
        for ((role, body) in turns) messages.put(JSONObject().put("role", role).put("body", body))
        AppComponent.get().database().openHelper.writableDatabase.execSQL(
            "INSERT INTO chatgpt_conversations (title, preview, messagesJson, createdAt, updatedAt, agentSlug) VALUES (?, ?, ?, ?, ?, ?)",
            arrayOf<Any>(title, turns.first().second, JSONObject().put("session_key", "k").put("messages", messages).toString(), updatedAt, updatedAt, ""),
        )
    }

    @Test
    fun savedConversationsAreListedLatestFirstAndOneReopensWithItsMessages() {
        AppDatabase.instance = null
        AppComponent.init(context)
        // commit() writes synchronously, so the activity created below already sees the server's
        // base URL.
        context.getSharedPreferences(AiApiClient.PREFS, Context.MODE_PRIVATE).edit().putString(AiApiClient.KEY_BASE_URL, server.baseUrl).commit()
        save("Older", 1000, "user" to "What is DNS?", "assistant" to "A name lookup.")
        save("Newer", 2000, "user" to "Hi")
        val activity = Robolectric.buildActivity(ChatGptActivity::class.java).setup().get()

        var done = false
        activity.lifecycleScope.launch {
            activity.loadConversations()
            // The list is newest first (Newer at 2000, Older at 1000), so last() is Older. It has
            // two turns, which gives the two shown texts and the user-then-assistant roles
            // asserted below.
            activity.openConversation(activity.conversations.last().id)
            done = true
        }
        waitFor { done }
        assertEquals(listOf("Newer", "Older"), activity.conversations.map { it.title })
        assertEquals(2, activity.shownTexts().size)
        assertEquals(listOf("user", "assistant"), activity.messages.map { it.role })
        assertEquals("A name lookup.", activity.messages[1].content)

        // An id with no saved row leaves the chat as it is.
        done = false
        activity.lifecycleScope.launch { activity.openConversation(999); done = true }
        waitFor { done }
        assertEquals(2, activity.messages.size)
    }
}
