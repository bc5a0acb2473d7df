/*
 * Launches MainActivity the way the launcher, links and share intents would, then checks the
 * browsing it drives: typed addresses and searches, tabs, back, restore after a restart,
 * bottom-bar buttons, file choosing and fullscreen video. launch() idles the main looper after
 * each start, so work posted at start is done before any assertion runs. typeInAddressBar fills
 * the address field, hands its text to onAddressEntered and idles again. The pure URL helpers on
 * MainActivity are checked without any activity.
 */
package com.renviro.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.BrowserChromeClient
import unnamed.PendingUrlStore

/** Jobs through MainActivity started as the launcher starts it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // Each test starts on its own browser.db (the shared instance would keep the tabs of the tests before).
    @Before
    fun freshDatabase() = freshAppDatabase()

    /**
     * Returns the controller rather than the activity, so a test can drive the lifecycle itself,
     * as the restart test does.
     */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): ActivityController<MainActivity> =
        launchMain(intent).also { shadowOf(Looper.getMainLooper()).idle() }

    private fun MainActivity.typeInAddressBar(text: String) {
        binding.urlInput.setText(text)
        // Passes the field's text rather than the argument, so whatever the EditText keeps of it
        // is what gets entered.
        onAddressEntered(binding.urlInput.text.toString())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun coldStartShowsTheHomePage() {
        val a = launch().get()
        assertTrue(a.homeShowing)
        assertEquals(View.VISIBLE, a.binding.homePage.visibility)
        assertEquals(View.GONE, a.binding.browserPage.visibility)
    }

    @Test
    fun aTypedUrlLoadsInTheCurrentTabAndWordsAreSearched() {
        val a = launch().get()
        a.typeInAddressBar("example.com/page")
        assertEquals("https://example.com/page", a.loadedUrl())
        assertFalse(a.homeShowing)
        a.typeInAddressBar("kotlin flows")
        // Words become a search: %s in the engine's template is replaced by the encoded query,
        // with the space giving %20.
        assertEquals(a.session.searchEngine.searchUrl.replace("%s", "kotlin%20flows"), a.loadedUrl())
        // The search is recorded off the main thread.
        val deadline = System.currentTimeMillis() + 5_000
        // Polls every 5 ms for up to 5 s.
        while (a.loadSearchHistory().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertEquals("kotlin flows", a.loadSearchHistory().first())
    }

    @Test
    fun theChosenEngineIsUsedForTheNextSearch() {
        val a = launch().get()
        a.session.searchEngine = unnamed.SearchEngine.DUCKDUCKGO
        // Updates the bar's icon as a user's pick would; the session's engine is what the next
        // search uses.
        a.updateSearchEngineIcon()
        a.typeInAddressBar("weather")
        assertEquals("https://duckduckgo.com/?q=weather", a.loadedUrl())
    }

    @Test
    fun tabsOpenSwitchAndTheLastClosedTabGoesHome() {
        val a = launch().get()
        a.openUrl("https://a.example/")
        a.openUrlInNewTab("https://b.example/", "test")
        assertEquals(2, a.session.tabs.size)
        // Switching back to index 0 shows a.example again.
        a.switchToTab(0)
        assertEquals("https://a.example/", a.loadedUrl())
        // Closing a.example leaves b.example; closing b.example, the last tab, goes home.
        a.closeCurrentTab()
        assertEquals(1, a.session.tabs.size)
        a.closeCurrentTab()
        assertTrue(a.homeShowing)
    }

    @Test
    fun systemBackGoesBackThenHome() {
        val a = launch().get()
        a.openUrl("https://a.example/")
        // With only one page loaded, a single back returns home.
        a.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.homeShowing)
    }

    @Test
    fun tabsComeBackAfterARestartInTheirOrderOnTheCurrentTab() {
        val c = launch()
        c.get().openUrl("https://a.example/")
        c.get().openUrlInNewTab("https://b.example/", "test")
        c.get().switchToTab(0)
        // Destroying the activity and idling lets posted work finish before the second launch
        // reads the tabs back.
        c.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        val again = launch().get()
        assertEquals(listOf("https://a.example/", "https://b.example/"), again.session.tabs.map { it.url })
        // A plain restart shows the tab that was current, not the home page.
        assertFalse(again.homeShowing)
        assertEquals("https://a.example/", again.loadedUrl())
    }

    @Test
    fun theBottomBarButtonsShowAnImageAndSayWhatTheyDoOnALongPress() {
        val b = launch().get().binding
        assertTrue(listOf(b.btnBack, b.btnForward, b.frameNavMenu.getChildAt(0) as ImageButton).all { it.drawable != null })
        // Each long press is expected to show a toast naming the button, and toast() reads it. The
        // menu's long press is on its frame, while its image is the frame's first child.
        assertEquals(listOf("Back", "Forward", "Menu"), listOf(b.btnBack, b.btnForward, b.frameNavMenu).map { it.performLongClick(); toast() })
    }

    @Test
    fun viewSendWebSearchAndParkedUrlsOpen() {
        // A browsable VIEW intent loads its URL.
        assertEquals("https://v.example/x", launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://v.example/x")).addCategory(Intent.CATEGORY_BROWSABLE)).get().loadedUrl())
        // From SEND text, the URL inside is taken without the trailing full stop.
        assertEquals("https://s.example/y", launch(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see https://s.example/y.")).get().loadedUrl())
        // The WEB_SEARCH query is trimmed and searched with whichever engine is current, so any
        // engine's URL is accepted.
        assertTrue(launch(Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "  cats ")).get().loadedUrl() in unnamed.SearchEngine.entries.map { it.searchUrl.replace("%s", "cats") })
        // A URL parked in PendingUrlStore opens on a plain start and is cleared afterwards.
        PendingUrlStore.pendingUrl = "https://p.example/"
        assertEquals("https://p.example/", launch().get().loadedUrl())
        assertNull(PendingUrlStore.pendingUrl)
    }

    @Test
    fun intentUrlRules() {
        // normalizeHttpUrl trims the input, keeps https, and returns null for ftp or blank input.
        assertEquals("https://a.b", MainActivity.normalizeHttpUrl("  https://a.b "))
        assertNull(MainActivity.normalizeHttpUrl("ftp://a.b"))
        assertNull(MainActivity.normalizeHttpUrl("   "))
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("market://x")).addCategory(Intent.CATEGORY_BROWSABLE).putExtra("extra_open_url", "https://e.example")
        // A browsable VIEW intent with a non-web scheme yields null even with extra_open_url set;
        // on a bare intent, the extra is used.
        assertNull(MainActivity.extractIntentUrl(view))
        assertEquals("https://e.example", MainActivity.extractIntentUrl(Intent().putExtra("extra_open_url", "https://e.example")))
        // SEND text without a URL comes back trimmed and otherwise unchanged.
        assertEquals("just words", MainActivity.extractIntentUrl(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, " just words ")))
    }

    @Test
    fun aPageFileChooserGetsTheFileThePickerReturns() {
        val a = launch().get()
        a.openUrl("https://a.example/")
        var picked: List<Uri>? = null
        // A minimal chooser request that opens one image. createIntent returns null, yet the
        // request checked below is still ACTION_GET_CONTENT.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent(): Intent? = null
        }
        // true means the client took the request; the callback stores the returned URIs as a list.
        assertTrue(BrowserChromeClient(a).onShowFileChooser(a.getCurrentWebView()!!, { picked = it?.toList() }, params))
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
        // Feeding back RESULT_OK with one content URI delivers it through the callback.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/1")))
        assertEquals(listOf(Uri.parse("content://files/1")), picked)
    }

    @Test
    fun fullscreenVideoFillsTheScreenUntilThePageLeavesIt() {
        val a = launch().get()
        a.openUrl("https://a.example/")
        var hidden = false
        val client = BrowserChromeClient(a)
        val video = View(a)
        // The flag records that hiding the view called the page's CustomViewCallback.
        client.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        assertEquals(View.VISIBLE, a.binding.videoContainer.visibility)
        // The video view stays in customView while shown; hiding it makes the container gone and
        // calls the callback.
        assertEquals(video, a.customView)
        client.onHideCustomView()
        assertEquals(View.GONE, a.binding.videoContainer.visibility)
        assertTrue(hidden)
    }
}
