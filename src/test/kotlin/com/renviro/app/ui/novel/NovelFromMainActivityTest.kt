/*
 * Checks that MainActivity's novel menu item and its home-page tile both ask to start
 * NovelActivity, then builds NovelActivity from the tile's intent and searches the local
 * NovelSiteServer. setUp resets the app database and the NovelDatabase singleton, starts a server,
 * and writes its base URL into the BuiltinSources prefs before any activity exists. Every launched
 * activity's controller goes into controllers, so tearDown can destroy them, close the database
 * and stop the server.
 */
package com.renviro.app.ui.novel

import com.renviro.app.acceptFirstRunTerms
import com.renviro.app.freshAppDatabase
import com.renviro.app.launchMain
import com.renviro.app.waitFor
import android.content.Intent
import android.os.Looper
import android.view.View
import com.renviro.app.MainActivity
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.novel.NovelSiteServer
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
import unnamed.BuiltinSources
import unnamed.MenuActionHandler
import unnamed.NavigationEvent

/** Job 1: the novel screen opens from MainActivity's menu item and its home tile and searches the book site; a source that asks to verify opens SourceVerifyActivity. */
@RunWith(RobolectricTestRunner::class)
class NovelFromMainActivityTest {
    /**
     * A new server per test; its baseUrl is also the URL the built-in source is expected under.
     */
    private lateinit var site: NovelSiteServer
    /**
     * Every controller this test started, destroyed newest first in tearDown.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        freshAppDatabase()
        // Drops any NovelDatabase instance left by an earlier test before the activities open it.
        NovelDatabase.instance = null
        site = NovelSiteServer()
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the base URL is stored before MainActivity or
        // NovelActivity read the prefs.
        app.getSharedPreferences(BuiltinSources.PREFS, 0).edit().putString(BuiltinSources.KEY_BASE_URL, site.baseUrl).commit()
        acceptFirstRunTerms()
    }

    @After
    fun tearDown() {
        // Reversed order destroys the novel activity before the MainActivity that led to it, and
        // runCatching keeps one failing controller from skipping the others or the cleanup below.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        NovelDatabase.instance?.close()
        NovelDatabase.instance = null
        site.close()
    }

    /**
     * Launches MainActivity and records its controller for tearDown.
     */
    private fun started(): MainActivity = launchMain().also { controllers.add(it) }.get()

    @Test
    fun menuItemAndHomeTileOpenTheNovelScreenWhichFindsTheSitesBooks() {
        val main = started()
        // Robolectric only records the start request; nextStartedActivity pops that intent so its
        // target can be checked.
        MenuActionHandler(main, 6).invoke(NavigationEvent.NOVEL)
        val fromMenu = shadowOf(main).nextStartedActivity
        assertEquals(NovelActivity::class.java.name, fromMenu.component!!.className)

        main.showHomePage()
        // Runs the work posted by showHomePage so the tagged tile is in the view tree before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle()
        val icon = main.window.decorView.findViewWithTag<View>("novel")
        // The tagged view need not carry the listener itself, so this walks up its parents to the
        // first one that does; first() throws if none has one.
        generateSequence(icon) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val fromTile = shadowOf(main).nextStartedActivity
        assertEquals(NovelActivity::class.java.name, fromTile.component!!.className)

        // A stored source whose site asks a person to verify (HTTP 403).
        kotlinx.coroutines.runBlocking {
            // The source is stored under the base URL plus "/g", and the quoted base URL inside
            // its JSON is replaced to match, so it is separate from the built-in source.
            NovelDatabase.getInstance(RuntimeEnvironment.getApplication()).sourceDao().upsert(
                com.renviro.app.data.novel.NovelSourceEntity("${site.baseUrl}/g", "Guarded", site.sourceJson("Guarded", "/verify").replace("\"${site.baseUrl}\"", "\"${site.baseUrl}/g\""), false, true, 0L),
            )
        }
        // Building from a copy of the tile's intent opens the screen exactly as the home tile
        // asked for it.
        val novel = Robolectric.buildActivity(NovelActivity::class.java, Intent(fromTile)).setup().also { controllers.add(it) }.get()
        // Waits until the built-in source for the server's base URL is loaded, so the search
        // covers it.
        waitFor { novel.viewModel.findSource(site.baseUrl) != null }
        novel.findViewById<android.widget.EditText>(com.renviro.browser.R.id.novel_search_input).setText("moon")
        novel.findViewById<View>(com.renviro.browser.R.id.novel_search_button).performClick()
        waitFor { !novel.viewModel.state.value.loading && novel.viewModel.state.value.results.isNotEmpty() }
        // Two sources are searched but only one hit comes back, because the guarded source's
        // search fails.
        assertEquals(1, novel.viewModel.state.value.results.size)
        // The guarded source's search opened the verify screen on its page (BrowserApp registers it).
        val verify = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SourceVerifyActivity::class.java.name, verify.component!!.className)
        // The URL is the guarded search request itself, with the query and page 1.
        assertEquals("${site.baseUrl}/verify?q=moon&page=1", verify.getStringExtra(com.renviro.novel.EngineHost.EXTRA_URL))
    }
}
