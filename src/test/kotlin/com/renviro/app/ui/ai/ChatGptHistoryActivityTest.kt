/*
 * Drives ChatGptActivity through its options menu against an AiStubServer, whose base URL is
 * written into the AI client's preferences. It checks saving, listing, searching, reopening and
 * deleting conversations, plus the model and API key dialogs. ask() waits until a reply is shown
 * and the conversation has an id. history() clicks the history item, takes the intent the chat
 * started for a result and builds ChatGptHistoryActivity from it; tests then hand the history's
 * result back with receiveResult. Every activity controller is recorded so stop() can tear them
 * all down.
 */
package com.renviro.app.ui.ai

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.datastore.preferences.core.edit
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.data.AppDatabase
import com.renviro.app.waitThenIdle
import com.renviro.browser.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.AiApiClient
import unnamed.AiStubServer
import unnamed.SettingsKeys

/** Saved AI conversations (the chat's history screen) and the chat's model and API key settings. */
@RunWith(RobolectricTestRunner::class)
class ChatGptHistoryActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = AiStubServer(dailyCredits = 10)
    private val controllers = ArrayList<ActivityController<*>>()

    // Own browser.db; the AI client's state and base URL point at this test's stand-in.
    @Before
    fun fresh() {
        AppDatabase.instance?.close()
        AppDatabase.instance = null
        context.getSharedPreferences(AiApiClient.PREFS, Context.MODE_PRIVATE).edit().putString(AiApiClient.KEY_BASE_URL, server.baseUrl).commit()
        // Resetting the client's STATE to null keeps anything set by a previous test out of this
        // one.
        AiApiClient.STATE.set(null)
        // The settings DataStore is one per JVM: no model or key is left from another test.
        runBlocking { unnamed.SettingsRepository(context).dataStore.edit { it.remove(SettingsKeys.CHATGPT_MODEL); it.remove(SettingsKeys.CHATGPT_API_KEY) } }
    }

    @After
    fun stop() {
        // The list is reversed so the history screen, built after its chat, goes first.
        // runCatching keeps one failing teardown from skipping the rest or the server close.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.close()
    }

    private fun waitFor(condition: () -> Boolean) = waitThenIdle(condition)

    private fun chat(): ChatGptActivity {
        val intent = Intent(context, ChatGptActivity::class.java).putExtra("mode", "chat").putExtra("analytics_entry", "menu")
        val controller = Robolectric.buildActivity(ChatGptActivity::class.java, intent).setup()
        controllers.add(controller)
        // Waits for the loaded flag so every test starts on a chat that has finished its startup
        // work.
        return controller.get().also { a -> waitFor { a.loaded } }
    }

    private fun ChatGptActivity.ask(text: String) {
        findViewById<EditText>(R.id.input_chatgpt).setText(text)
        findViewById<Button>(R.id.button_chatgpt_send).performClick()
        // Returns only once no request is running, the last of at least two messages is the
        // assistant's, and the conversation has a saved id above 0.
        waitFor { !requestRunning && messages.size >= 2 && messages.last().role == "assistant" && conversationId > 0 }
    }

    private fun ChatGptActivity.menu(id: Int) {
        shadowOf(this).clickMenuItem(id)
        // Idling runs whatever the menu handler posted to the main looper before the caller checks
        // state.
        ShadowLooper.idleMainLooper()
    }

    /** The history screen the chat's menu asked for. */
    private fun ChatGptActivity.history(): Pair<Intent, ChatGptHistoryActivity> {
        menu(ChatGptActivity.MENU_HISTORY)
        // The history screen is started for a result, so the test reads that intent rather than
        // the plain started-activity queue.
        waitFor { shadowOf(this).peekNextStartedActivityForResult() != null }
        val started = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(ChatGptHistoryActivity::class.java.name, started.component!!.className)
        // The screen is built from the same intent the chat sent, so any extras the chat put there
        // reach it.
        val controller = Robolectric.buildActivity(ChatGptHistoryActivity::class.java, started).setup()
        controllers.add(controller)
        val history = controller.get()
        waitFor { history.historyAdapter != null }
        return started to history
    }

    private fun ChatGptHistoryActivity.rows(): RecyclerView {
        val list = findViewById<RecyclerView>(R.id.list_chatgpt_history)
        // An exact 1000 by 4000 measure and layout make the RecyclerView bind its rows. Before
        // layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        return list
    }

    /**
     * The adapter's items mix headers, which are Strings, with conversation rows; only the rows
     * are kept.
     */
    private fun ChatGptHistoryActivity.titles() = historyAdapter!!.items.filterIsInstance<com.renviro.app.data.ChatGptConversationEntity>().map { it.title }

    private fun ChatGptHistoryActivity.row(title: String): View {
        val list = rows()
        // indexOfFirst gives -1 for an unknown title. The lookup then finds no view holder and !!
        // throws.
        val position = historyAdapter!!.items.indexOfFirst { (it as? com.renviro.app.data.ChatGptConversationEntity)?.title == title }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun chatsAreSavedListedLatestFirstSearchedAndOneReopens() {
        val chat = chat()
        chat.ask("What is DNS?")
        val first = chat.conversationId
        // The new-chat item resets conversationId to 0 and clears the messages, so the next
        // question starts a second saved conversation.
        chat.menu(ChatGptActivity.MENU_NEW)
        waitFor { chat.conversationId == 0L && chat.messages.isEmpty() }
        chat.ask("Hello there")

        val (started, history) = chat.history()
        // Titles come from each chat's first question, and the later chat is listed first.
        assertEquals(listOf("Hello there", "What is DNS?"), history.titles())
        assertTrue(history.historyAdapter!!.items[0] is String)

        // Lowercase "dns" still matches "What is DNS?", so the search ignores case.
        history.findViewById<EditText>(R.id.input_chatgpt_history_search).setText("dns")
        waitFor { history.titles() == listOf("What is DNS?") }

        history.row("What is DNS?").performClick()
        val result = shadowOf(history)
        // Tapping a row finishes the history screen with a result. receiveResult then delivers it
        // to the chat, which reopens the first conversation.
        assertTrue(history.isFinishing)
        shadowOf(chat).receiveResult(started, result.resultCode, result.resultIntent)
        waitFor { chat.conversationId == first }
        assertEquals(listOf("user", "assistant"), chat.messages.map { it.role })
        assertEquals("What is DNS?", chat.messages[0].content)
    }

    @Test
    fun aConversationIsDeletedFromTheChatOrItsRowAndClearAllEmptiesTheHistory() {
        val chat = chat()
        chat.ask("First question")
        chat.menu(ChatGptActivity.MENU_NEW)
        waitFor { chat.conversationId == 0L }
        chat.ask("Second question")
        chat.menu(ChatGptActivity.MENU_NEW)
        waitFor { chat.conversationId == 0L }
        chat.ask("Third question")
        // The chat's own delete removes the shown conversation and starts a new one.
        chat.menu(ChatGptActivity.MENU_DELETE)
        // Deleting from the chat removes the third conversation, so the history below lists only
        // the first two, newest first.
        waitFor { chat.conversationId == 0L && chat.messages.isEmpty() }

        val (_, history) = chat.history()
        assertEquals(listOf("Second question", "First question"), history.titles())
        // Each row has its own delete button, which removes only that conversation.
        history.row("First question").findViewById<View>(R.id.history_row_delete).performClick()
        waitFor { history.titles() == listOf("Second question") }

        history.findViewById<Button>(R.id.button_chatgpt_history_clear).performClick()
        waitFor { history.historyAdapter!!.items.isEmpty() }
        assertEquals(View.VISIBLE, history.findViewById<TextView>(R.id.text_chatgpt_history_empty).visibility)
        assertEquals(context.getString(R.string.chatgpt_history_cleared), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thePickedModelIsAskedForAndTheApiKeyIsStoredAndCleared() {
        val chat = chat()
        chat.menu(ChatGptActivity.MENU_MODEL)
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // With no model stored yet, the field is filled with stub-model.
        assertEquals("stub-model", editIn(dialog).text.toString())
        // The surrounding spaces are trimmed, since the value read back below is "small-model".
        editIn(dialog).setText("  small-model ")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { runBlocking { chat.settingsRepo.dataStore.data.first()[SettingsKeys.CHATGPT_MODEL] } == "small-model" }
        chat.ask("Which model?")
        // The server records the model named in the next chat request, which shows the stored
        // choice is actually used.
        assertEquals("small-model", server.lastModel)

        chat.menu(ChatGptActivity.MENU_API_KEY)
        // getLatestDialog keeps returning the model dialog until the new one shows, so the wait
        // compares by identity.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it !== dialog } == true }
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editIn(dialog).setText("sk-test")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { runBlocking { chat.settingsRepo.dataStore.data.first()[SettingsKeys.CHATGPT_API_KEY] } == "sk-test" }

        chat.menu(ChatGptActivity.MENU_API_KEY)
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it !== dialog } == true }
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("sk-test", editIn(dialog).text.toString())
        // The neutral button removes the stored key, leaving no value under CHATGPT_API_KEY.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitFor { runBlocking { chat.settingsRepo.dataStore.data.first()[SettingsKeys.CHATGPT_API_KEY] } == null }
        assertNull(runBlocking { chat.settingsRepo.dataStore.data.first()[SettingsKeys.CHATGPT_API_KEY] })
    }

    private fun editIn(dialog: AlertDialog): EditText {
        // Searches the dialog's views depth first and returns the first EditText found. The !!
        // below fails if the dialog has none.
        fun find(v: View): EditText? = when (v) {
            is EditText -> v
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(dialog.window!!.decorView)!!
    }
}
