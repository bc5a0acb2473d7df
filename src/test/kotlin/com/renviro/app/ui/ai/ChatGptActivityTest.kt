/*
 * Tests ChatGptActivity against a local AiStubServer that has a fixed number of daily credits. The
 * tests cover a chat turn rendered from markdown, the quota running out, a page summary, and a
 * failed request followed by a retry. start() launches the server, points AiApiClient at it
 * through its preferences and clears the client's shared STATE. open() then launches the activity
 * and waits until sending is enabled or a quota has arrived. The After hook destroys every opened
 * controller and closes the server.
 */
package com.renviro.app.ui.ai

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.TypefaceSpan
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.renviro.browser.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.AiApiClient
import unnamed.AiStubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatGptActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: AiStubServer

    /**
     * baseUrl, when given, replaces the server's own url in the client preferences.
     */
    private fun start(credits: Int, baseUrl: String? = null) {
        server = AiStubServer(dailyCredits = credits)
        context.getSharedPreferences(AiApiClient.PREFS, Context.MODE_PRIVATE).edit()
            .putString(AiApiClient.KEY_BASE_URL, baseUrl ?: server.baseUrl).commit()
        // Clears AiApiClient's shared STATE before the activity reads it.
        AiApiClient.STATE.set(null)
    }

    private val opened = ArrayList<org.robolectric.android.controller.ActivityController<ChatGptActivity>>()

    @After
    fun stop() {
        opened.forEach { it.pause().stop().destroy() }
        server.close()
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 10 ms per pass, then idles
     * once more after the condition holds so UI work posted last also runs.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Defaults to chat mode. The analytics_entry extra is added to every intent, including ones
     * passed in.
     */
    private fun open(intent: Intent = Intent(context, ChatGptActivity::class.java).putExtra("mode", "chat")): ChatGptActivity {
        val activity = Robolectric.buildActivity(ChatGptActivity::class.java, intent.putExtra("analytics_entry", "menu")).also { opened.add(it) }.setup().get()
        waitFor { activity.findViewById<Button>(R.id.button_chatgpt_send).isEnabled || activity.quota != null }
        return activity
    }

    private fun type(activity: ChatGptActivity, text: String) {
        activity.findViewById<EditText>(R.id.input_chatgpt).setText(text)
        activity.findViewById<Button>(R.id.button_chatgpt_send).performClick()
    }

    private fun shown(activity: ChatGptActivity) = activity.shownTexts()

    @Test
    fun aMessageGetsItsMarkdownAnswerAndTheLastCreditRunsOut() {
        start(credits = 1)
        val activity = open()
        assertEquals("1 credits left · Stand-in model", activity.findViewById<TextView>(R.id.text_chatgpt_status).text.toString())
        // Blank input sends nothing, so the server has counted no chat request.
        type(activity, "   ")
        assertEquals(0, server.chatRequests.get())

        type(activity, "How do I sort a list?")
        // Two messages: the question and the server's answer.
        waitFor { activity.messages.size == 2 && !activity.requestRunning }
        val answer = shown(activity)[1] as Spanned
        assertEquals("You asked about How do I sort a list? (6 words, turn 1).", answer.toString().lineSequence().first())
        // The fenced block is shown without its backticks, as one monospace TypefaceSpan covering
        // exactly the question text.
        assertFalse(answer.contains("```"))
        val code = answer.getSpans(0, answer.length, TypefaceSpan::class.java).single()
        assertEquals("How do I sort a list?", answer.subSequence(answer.getSpanStart(code), answer.getSpanEnd(code)).toString())

        // Long-pressing the question row copies its text to the clipboard.
        activity.messageRows()[0].findViewById<TextView>(R.id.text_chat_message).performLongClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("How do I sort a list?", clip.getItemAt(0).text.toString())

        // With the single credit spent, the status line shows the empty-quota text.
        assertEquals(activity.getString(R.string.chatgpt_quota_empty), activity.findViewById<TextView>(R.id.text_chatgpt_status).text.toString())
        // Further sends are refused in the app: the server count stays 1, no message is added and
        // a toast shows the empty-quota text.
        type(activity, "One more")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, server.chatRequests.get())
        assertEquals(2, activity.messages.size)
        assertEquals(activity.getString(R.string.chatgpt_quota_empty), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun summarizeSendsThePageAndShowsTheSummary() {
        start(credits = 5)
        // Summarize mode takes the page's url, title and text as extras, and opening the screen
        // starts the request.
        val intent = Intent(context, ChatGptActivity::class.java).putExtra("mode", "summarize")
            .putExtra("page_url", "https://example.org/a").putExtra("page_title", "A page")
            .putExtra("page_text", "First point here. Second point there! Third? Fourth.")
        val activity = open(intent)
        waitFor { activity.messages.size == 2 && !activity.requestRunning }
        // Of the four sentences, the summary lists the first three as bullets under a Summary
        // line.
        assertEquals("Summary\n• First point here.\n• Second point there!\n• Third?", shown(activity)[1].toString())
    }

    @Test
    fun aFailedRequestShowsTheNetworkErrorAndFreesTheInput() {
        start(credits = 5)
        val activity = open()
        // Changing the base url after opening sends the next request to a path the server does not
        // serve.
        context.getSharedPreferences(AiApiClient.PREFS, Context.MODE_PRIVATE).edit()
            .putString(AiApiClient.KEY_BASE_URL, server.baseUrl + "/missing").commit()
        type(activity, "Hello?")
        waitFor { activity.messages.size == 2 && !activity.requestRunning }
        assertTrue(activity.messages[1].isError)
        assertEquals(activity.getString(R.string.chatgpt_network_error), shown(activity)[1].toString())
        assertTrue(activity.findViewById<Button>(R.id.button_chatgpt_send).isEnabled)

        // The error row's retry sends the question again in its place.
        context.getSharedPreferences(AiApiClient.PREFS, Context.MODE_PRIVATE).edit()
            .putString(AiApiClient.KEY_BASE_URL, server.baseUrl).commit()
        // Retrying replaces the error row, so the list still holds two messages and one user
        // question.
        activity.messageRows()[1].findViewById<android.view.View>(R.id.button_chat_retry).performClick()
        waitFor { activity.messages.size == 2 && !activity.requestRunning && !activity.messages[1].isError }
        assertEquals(listOf("Hello?"), activity.messages.filter { it.role == "user" }.map { it.content })
        // The count is 1 because the request sent to the /missing base was not counted as a chat
        // request.
        assertEquals(1, server.chatRequests.get())
    }
}
