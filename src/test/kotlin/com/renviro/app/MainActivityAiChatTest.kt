/*
 * Runs the AI chat entry points through MainActivity against a local AiStubServer that allows
 * three credits a day: the menu item, the home tile and the summarize action. The
 * PageScriptWebView shadow returns fixed page texts, which summarize joins into the intent's
 * page_text. Each test points AiApiClient at the server and clears its cached state. Teardown
 * destroys activities newest first, then closes the server.
 */
package com.renviro.app

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.renviro.app.ui.ai.ChatGptActivity
import com.renviro.app.ui.ai.shownTexts
import com.renviro.browser.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import unnamed.AiApiClient
import unnamed.AiStubServer
import unnamed.NavigationEvent

/** AI chat from the main menu (chat, summarize the page) against the AI stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScriptWebView::class])
class MainActivityAiChatTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = AiStubServer(dailyCredits = 3)
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun fresh() {
        freshAppDatabase()
        context.getSharedPreferences(AiApiClient.PREFS, Context.MODE_PRIVATE).edit().putString(AiApiClient.KEY_BASE_URL, server.baseUrl).commit()
        // Clears the client's cached state, so nothing cached by an earlier test is reused.
        AiApiClient.STATE.set(null)
        // The two text pieces the shadowed page gives back when summarize reads it.
        PageScriptWebView.pageTexts = listOf("Cats sleep a lot.", "They also play. Dogs bark.")
    }

    @After
    fun finish() {
        // Newest first, so each chat screen ends before the MainActivity that started it.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.close()
    }

    /**
     * Replaces the shared waitFor with the version that also runs what the last step left on the
     * main looper.
     */
    private fun waitFor(condition: () -> Boolean) = waitThenIdle(condition)

    private fun started(): MainActivity = launchMain().also { controllers.add(it) }.get().also { ShadowLooper.idleMainLooper() }

    /** Taps the menu item and starts the screen it asked for. */
    private fun MainActivity.openFromMenu(event: NavigationEvent): ChatGptActivity {
        // Clicks the item's view, so the same click path as a real tap runs.
        browserMenu.getItemView(event)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val intent: Intent = shadowOf(this).nextStartedActivity
        assertEquals(ChatGptActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(ChatGptActivity::class.java, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    private fun ChatGptActivity.shown() = shownTexts().map { it.toString() }

    @Test
    fun theMenuItemOpensTheChatWithItsQuota() {
        val chat = started().openFromMenu(NavigationEvent.AI_CHAT)
        assertEquals("chat", chat.intent.getStringExtra("mode"))
        assertEquals("menu", chat.intent.getStringExtra("analytics_entry"))
        waitFor { chat.loaded }
        // The status line combines the server's remaining credits, three here, with its model
        // name.
        assertEquals("3 credits left · Stand-in model", chat.findViewById<TextView>(R.id.text_chatgpt_status).text.toString())
    }

    @Test
    fun theHomeTileOpensTheChat() {
        val a = started()
        // The home tile is found by its "chatgpt" tag, but the click listener sits on the tag's
        // parent view.
        waitFor { a.homeShowing && a.window.decorView.findViewWithTag<android.view.View>("chatgpt") != null }
        (a.window.decorView.findViewWithTag<android.view.View>("chatgpt").parent as android.view.View).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(ChatGptActivity::class.java.name, intent.component!!.className)
        assertEquals("home_shortcut", intent.getStringExtra("analytics_entry"))
    }

    @Test
    fun summarizeReadsThePageTextAndShowsTheSummary() {
        val a = started()
        a.onAddressEntered("https://example.com/cats")
        shadowOf(Looper.getMainLooper()).idle()
        val chat = a.openFromMenu(NavigationEvent.SUMMARIZE)
        assertEquals("https://example.com/cats", chat.intent.getStringExtra("page_url"))
        // The two page texts are joined with one space.
        assertEquals("Cats sleep a lot. They also play. Dogs bark.", chat.intent.getStringExtra("page_text"))
        // Two messages means the user's request and the reply; requestRunning must also be false
        // so the reply is complete.
        waitFor { chat.messages.size == 2 && !chat.requestRunning }
        // Index 1 is the reply, which has a heading line and one bullet per sentence of the page
        // text.
        assertEquals("Summary\n• Cats sleep a lot.\n• They also play.\n• Dogs bark.", chat.shown()[1])
    }
}
