/*
 * Runs home-page features through MainActivity against a local HomeBackend that serves two
 * official sites with ids 12 and 13. Before each test, the database, the analytics database, the
 * shortcut files and the cached remote config are cleared, and ClickSources is pointed at the
 * backend. Helpers lay out the grid and send real touch sequences, so swipes, drags and pulls go
 * through the same touch handling a finger does. Saved shelves are written with ShelfUpdater
 * before launch, so start-up's merge of saved, official, bookmarked and hidden sites is what the
 * assertions check.
 */
package com.renviro.app

import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.renviro.app.analytics.AnalyticsDatabase
import com.renviro.app.data.AppDatabase
import com.renviro.app.ui.EditHomeSiteActivity
import com.renviro.app.ui.MoreSitesActivity
import com.renviro.browser.R
import java.time.Duration
import android.view.inputmethod.EditorInfo
import kotlinx.coroutines.runBlocking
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
import org.robolectric.android.controller.ActivityController
import unnamed.AnalyticsManager2
import unnamed.ClickSources
import unnamed.HiddenCatalogStore
import unnamed.ItemTouchCallback
import unnamed.RemoteConfigCache
import unnamed.ShelfUpdater
import unnamed.ShortcutItem
import unnamed.SiteClickReporter
import stubs.backend.HomeBackend

/**
 * The home page's jobs through MainActivity against the backend stand-in: the grid at start (saved,
 * official and bookmarked sites), a tap and its reports, edit mode (swipes, the site editor), pull to
 * search, the More sites tile.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityHomeTest {
    private val app = RuntimeEnvironment.getApplication()
    // The backend's official sites (its remote config), both with the server's ids.
    private val backend = HomeBackend(0, """[{"uuid":"9a1c2a8e-0b6d-4e0a-9c61-2d8f7a1b5e09","title":"News","url":"https://news.test/","icon":"","id":12},
        {"uuid":"9a1c2a8e-0b6d-4e0a-9c61-2d8f7a1b5e10","title":"Weather","url":"https://weather.test/","icon":"","id":13}]""")
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun fresh() {
        freshAppDatabase()
        AnalyticsDatabase.instance = null
        // Removes shortcuts and remote config cached on disk by earlier tests, which would
        // otherwise reappear in the grid.
        app.filesDir.resolve("home_shortcuts").deleteRecursively()
        app.filesDir.resolve("remote_config").deleteRecursively()
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit().putString("base_urls", backend.baseUrl()).commit()
        // Reads the base URL that was just committed, so clicks and config fetches go to this
        // backend.
        ClickSources.applyZones(app)
    }

    @After
    fun finish() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        backend.close()
        AnalyticsDatabase.instance = null
        // The reporter keeps the node that took a click; later tests start without one.
        SiteClickReporter.cachedUrl.set(null)
    }

    /**
     * Start-up counts as done only once fallbackList is non-null, so the grid has been filled
     * before a test reads it.
     */
    private fun started(): MainActivity = launchMain { it.fallbackList != null }.also { controllers.add(it) }.get()

    private fun site(i: Int, category: String = "user") = ShortcutItem("id$i", "S$i", "https://s$i.test/", null, null, category, false)

    private fun MainActivity.grid(): List<ShortcutItem> = adapter!!.items.map { it as ShortcutItem }

    private fun MainActivity.tile(index: Int): RecyclerView.ViewHolder {
        val list = binding.recyclerHomeShortcuts
        list.measure(0, 0)
        // Lays out a tall box so enough rows have view holders; without layout,
        // findViewHolderForAdapterPosition finds nothing.
        list.layout(0, 0, 1000, 4000)
        // fixedItemCount skips the fixed items ahead of the sites, so index counts sites only.
        return list.findViewHolderForAdapterPosition(adapter!!.fixedItemCount + index)!!
    }

    /** The remote config as the program caches it from the backend. */
    private fun cacheRemoteConfig() {
        // Fetches the remote config from the backend into the cache; the assertion checks that ids
        // 12 and 13 were stored.
        RemoteConfigCache.INSTANCE.refreshIfStale(app, true)
        assertEquals(listOf(12L, 13L), RemoteConfigCache.loadDefaultSites(app).map { it.id })
    }

    /** A finger drag on [view] from its point ([x], [y]) by ([dx], [dy]), in steps, as [target] receives it. */
    private fun drag(target: View, x: Float, y: Float, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Ten moves 20 ms apart, each covering a tenth of the distance, then the finger lifts at
        // 220 ms.
        for (i in 1..10) target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0))
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
    }

    /** Swipes the [index]th site of the grid sideways, as a finger does, and lets the grid settle. */
    private fun MainActivity.swipeAway(index: Int) {
        val before = grid().size
        val tile = tile(index).itemView
        // Drags from the tile's centre leftward by 70% of the grid's width, far enough for
        // ItemTouchHelper to count it as a swipe.
        drag(binding.recyclerHomeShortcuts, tile.left + tile.width / 2f, tile.top + tile.height / 2f, -0.7f * binding.recyclerHomeShortcuts.width, 0f)
        // Advances the clock in 100 ms steps so the swipe animation finishes and the item is
        // removed.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); grid().size == before - 1 }
    }

    @Test
    fun aNewUsersGridShowsTheOfficialSitesAfterTheBookmarks() {
        cacheRemoteConfig()
        runBlocking { unnamed.DataRepository(app, AppDatabase.getInstance(app)).addBookmark("https://b.test/", "Bee") }
        val grid = started().grid()
        // The bookmark comes first as a user site, followed by the two official sites in the
        // backend's order.
        assertEquals(listOf("https://b.test/" to "user", "https://news.test/" to "official", "https://weather.test/" to "official"), grid.map { it.url to it.category })
    }

    @Test
    fun tappingAnOfficialSiteReportsItsServerId() {
        cacheRemoteConfig()
        // Analytics was turned on (as the settings switch does) on an earlier run.
        app.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit()
        runBlocking { AnalyticsManager2.startAnalytics(app) }
        val a = started()
        val dao = AnalyticsDatabase.getInstance(app).analyticsEventDao()
        a.tile(0).itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://news.test/", a.loadedUrl())
        waitFor { runBlocking { dao.dueEvents(Long.MAX_VALUE) }.any { it.eventName == "home_site_opened" } }
        val event = runBlocking { dao.dueEvents(Long.MAX_VALUE) }.first { it.eventName == "home_site_opened" }
        assertTrue(event.propertiesJson, event.propertiesJson.contains("\"site_id\":12"))
    }

    @Test
    fun savedSitesComeBackWithTheOfficialDetailsAtMost30AndWithoutHiddenOnes() {
        cacheRemoteConfig()
        // Upper-case host and no trailing slash, so matching it with the official News site needs
        // the comparison that ignores case and the end slash.
        val news = ShortcutItem("mine", "My news", "https://NEWS.test", null, null, "site", false)
        runBlocking {
            // 32 saved sites: this one plus site(1) to site(31).
            ShelfUpdater.update(this, app, listOf(news) + (1..31).map { site(it) }).join()
            HiddenCatalogStore.hideShortcut(app, "id2", null, "https://s2.test/")
        }
        val grid = started().grid()
        // 30 of the 32 saved sites are merged; the hidden one is left out, the official site not saved fills its place.
        assertEquals(listOf("https://NEWS.test") + (1..29).filter { it != 2 }.map { "https://s$it.test/" } + "https://weather.test/", grid.map { it.url })
        // The saved site matching an official one (url without case or end slash) takes its server id and category.
        assertEquals(ShortcutItem("12", "My news", "https://NEWS.test", null, null, "official", false), grid[0])
    }

    @Test
    fun editModeReordersSwipesAwayWithUndoHidesAndBackLeavesIt() {
        runBlocking { ShelfUpdater.update(this, app, (1..3).map { site(it) }).join() }
        val a = started()
        waitFor { a.grid().size >= 3 }
        a.tile(0).itemView.performLongClick()
        assertTrue(a.adapter!!.compact)
        // Moving tile 0 onto tile 1 swaps the first two sites.
        ItemTouchCallback(a, 1).onMove(a.binding.recyclerHomeShortcuts, a.tile(0), a.tile(1))
        assertEquals(listOf("id2", "id1", "id3"), a.grid().take(3).map { it.id })

        a.swipeAway(2)
        assertEquals(listOf("id2", "id1"), a.grid().take(2).map { it.id })
        (a.pendingSaveTask as Snackbar).view.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(listOf("id2", "id1", "id3"), a.grid().take(3).map { it.id })

        // The grid is id2, id1, id3 at this point, so index 0 hides id2.
        a.swipeAway(0)
        a.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.adapter!!.compact)
        // Leaving edit mode saves the order without the swiped site, then records it as hidden;
        // both writes are asynchronous.
        waitFor { runBlocking { ShelfUpdater.loadItems(app) }?.map { it.id }?.take(2) == listOf("id1", "id3") }
        waitFor { "id2" in HiddenCatalogStore.loadCatalog(app).uuids }
    }

    @Test
    fun inEditModeATapOpensTheSiteInTheEditor() {
        runBlocking { ShelfUpdater.update(this, app, (1..2).map { site(it) }).join() }
        val c = launchMain { it.fallbackList != null }.also { controllers.add(it) }
        val a = c.get()
        // The long click starts edit mode, where a tap opens the editor instead of the site.
        a.tile(0).itemView.performLongClick()
        a.tile(1).itemView.performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(EditHomeSiteActivity::class.java.name, intent.component?.className)

        val editor = Robolectric.buildActivity(EditHomeSiteActivity::class.java, intent).setup().get()
        val title = editor.findViewById<EditText>(R.id.edit_site_title)
        waitFor { title.text.toString() == "S2" }
        title.setText("Second")
        editor.findViewById<Button>(R.id.button_site_save).performClick()
        waitFor { editor.isFinishing }
        // Pausing and resuming makes MainActivity reload the grid, which picks up the edited
        // title.
        c.pause().resume()
        waitFor { a.grid().map { it.title }.take(2) == listOf("S1", "Second") }
        // The edit keeps the site's id and changes only its title.
        assertEquals("id2", a.grid()[1].id)
    }

    @Test
    fun aDownwardPullStartingOnTheGridFocusesTheSearchBox() {
        runBlocking { ShelfUpdater.update(this, app, listOf(site(1))).join() }
        val a = started()
        val home = a.binding.homeBrowseContent
        // The grid's bounds in homeBrowseContent's coordinates, since the drags are sent to that
        // view.
        val grid = Rect().also { a.binding.recyclerHomeShortcuts.getDrawingRect(it); home.offsetDescendantRectToMyCoords(a.binding.recyclerHomeShortcuts, it) }
        assertFalse(grid.isEmpty)
        // A sideways drag on the grid is no pull.
        drag(home, grid.centerX().toFloat(), grid.top + 10f, 300f, 90 * app.resources.displayMetrics.density)
        assertFalse(a.binding.searchInput.isFocused)
        // 100 dp straight down counts as a pull.
        drag(home, grid.centerX().toFloat(), grid.top + 10f, 0f, 100 * app.resources.displayMetrics.density)
        assertTrue(a.binding.searchInput.isFocused)
    }

    @Test
    fun moreSitesListsTheBackendsSitesAndSaysWhenASearchFindsNone() {
        val a = started()
        // The More sites tile sits just after the last site.
        a.tile(a.grid().size).itemView.performClick()
        // Takes started intents in order until it finds MoreSitesActivity, skipping any that
        // start-up sent earlier.
        val intent = generateSequence { shadowOf(a).nextStartedActivity }.first { it.component?.className == MoreSitesActivity::class.java.name }
        val more = Robolectric.buildActivity(MoreSitesActivity::class.java, intent).setup().get()
        waitFor { more.sitesAdapter?.items?.map { it.title } == listOf("News", "Weather") }

        more.binding.searchInput.setText("nothing like it")
        // Runs the keyboard's search action, which starts the search the way the enter key on the
        // keyboard does.
        more.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { more.sitesAdapter!!.items.isEmpty() && more.binding.emptyView.visibility == View.VISIBLE }
        assertEquals(more.getString(R.string.more_sites_none_found), more.binding.emptyView.text.toString())
    }
}
