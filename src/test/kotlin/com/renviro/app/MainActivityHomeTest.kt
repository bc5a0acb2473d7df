package com.renviro.app

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.renviro.app.data.AppDatabase
import com.renviro.app.ui.MoreSitesActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.ClickSources
import unnamed.HiddenCatalogStore
import unnamed.ItemTouchCallback
import unnamed.LocalBackend
import unnamed.ShelfUpdater
import unnamed.ShortcutItem
import unnamed.SiteClickReporter

/** Issue 4's home-page jobs through MainActivity: the grid at start, a tap, edit mode, pull to search, the More sites tile. */
@RunWith(RobolectricTestRunner::class)
class MainActivityHomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = LocalBackend()
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun fresh() {
        freshAppDatabase()
        app.filesDir.resolve("home_shortcuts").deleteRecursively()
        app.filesDir.resolve("remote_config").deleteRecursively()
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit().putString("base_urls", backend.baseUrl).commit()
        ClickSources.applyZones(app)
    }

    @After
    fun finish() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        backend.close()
        // The reporter keeps the node that took a click; later tests start without one.
        SiteClickReporter.cachedUrl.set(null)
    }

    private fun started(): MainActivity = launchMain { it.fallbackList != null }.also { controllers.add(it) }.get()

    private fun site(i: Int, category: String = "user") = ShortcutItem("id$i", "S$i", "https://s$i.test/", null, null, category, false)

    private fun MainActivity.grid(): List<ShortcutItem> = adapter!!.items.map { it as ShortcutItem }

    private fun MainActivity.tile(index: Int): RecyclerView.ViewHolder {
        val list = binding.recyclerHomeShortcuts
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return list.findViewHolderForAdapterPosition(adapter!!.fixedItemCount + index)!!
    }

    @Test
    fun savedSitesComeBackWithTheOfficialDetailsAtMost30AndWithoutHiddenOnes() {
        val wiki = ShortcutItem("mine", "My wiki", "https://WWW.Wikipedia.org", null, null, "site", false)
        runBlocking {
            ShelfUpdater.update(this, app, listOf(wiki) + (1..31).map { site(it) }).join()
            HiddenCatalogStore.hideShortcut(app, "id2", null, "https://s2.test/")
        }
        val grid = started().grid()
        // 30 of the 32 saved sites are merged; the hidden one is left out.
        assertEquals(listOf("https://WWW.Wikipedia.org") + (1..29).filter { it != 2 }.map { "https://s$it.test/" }, grid.map { it.url })
        // The saved site matching an official one (default_sites.json, url without case or end slash) takes its id and category.
        assertEquals(ShortcutItem("3f1c2a8e-0b6d-4e0a-9c61-2d8f7a1b5e01", "My wiki", "https://WWW.Wikipedia.org", null, null, "official", false), grid[0])
    }

    @Test
    fun theCachedRemoteConfigsSitesStandInsteadOfTheBundledOnes() {
        app.filesDir.resolve("remote_config").apply { mkdirs() }.resolve("sites.json")
            .writeText("""[{"uuid":"9a1c2a8e-0b6d-4e0a-9c61-2d8f7a1b5e09","title":"News","url":"https://news.test/","icon":"","id":12}]""")
        val saved = listOf(
            ShortcutItem("n", "My news", "https://news.test", null, null, "site", false),
            ShortcutItem("w", "My wiki", "https://www.wikipedia.org/", null, null, "site", false),
        )
        runBlocking { ShelfUpdater.update(this, app, saved).join() }
        val grid = started().grid()
        assertEquals(listOf("9a1c2a8e-0b6d-4e0a-9c61-2d8f7a1b5e09" to "official", "w" to "site"), grid.map { it.id to it.category })
    }

    @Test
    fun withNothingSavedTheBookmarksStandIn() {
        runBlocking { unnamed.DataRepository(app, AppDatabase.getInstance(app)).addBookmark("https://b.test/", "Bee") }
        val grid = started().grid()
        assertEquals(listOf("https://b.test/" to "user"), grid.map { it.url to it.category })
    }

    @Test
    fun tappingASiteOpensItAndReportsTheClick() {
        runBlocking { ShelfUpdater.update(this, app, listOf(site(1))).join() }
        val a = started()
        waitFor { a.grid().size == 1 }
        a.tile(0).itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://s1.test/", shadowOf(a.getCurrentWebView()).lastLoadedUrl)
        waitFor { backend.clicks["https://s1.test/"] == 1 }
    }

    @Test
    fun editModeReordersRemovesWithUndoHidesAndBackLeavesIt() {
        runBlocking { ShelfUpdater.update(this, app, (1..3).map { site(it) }).join() }
        val a = started()
        waitFor { a.grid().size == 3 }
        a.tile(0).itemView.performLongClick()
        assertTrue(a.adapter!!.compact)
        val touch = ItemTouchCallback(a, 1)
        touch.onMove(a.binding.recyclerHomeShortcuts, a.tile(0), a.tile(1))
        assertEquals(listOf("id2", "id1", "id3"), a.grid().map { it.id })

        touch.onSwiped(a.tile(2), ItemTouchHelper.UP)
        assertEquals(listOf("id2", "id1"), a.grid().map { it.id })
        (a.pendingSaveTask as Snackbar).view.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(listOf("id2", "id1", "id3"), a.grid().map { it.id })

        touch.onSwiped(a.tile(0), ItemTouchHelper.DOWN)
        a.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.adapter!!.compact)
        waitFor { runBlocking { ShelfUpdater.loadItems(app) }?.map { it.id } == listOf("id1", "id3") }
        waitFor { "id2" in HiddenCatalogStore.loadCatalog(app).uuids }
    }

    @Test
    fun pullingTheHomePageDownFocusesTheSearchBoxAndTheTileOpensMoreSites() {
        val a = started()
        val home = a.binding.homeBrowseContent
        val t = SystemClock.uptimeMillis()
        home.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        home.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, 10f + 100 * app.resources.displayMetrics.density, 0))
        assertTrue(a.binding.searchInput.isFocused)

        a.tile(a.grid().size).itemView.performClick()
        val opened = generateSequence { shadowOf(a).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(MoreSitesActivity::class.java.name in opened)
    }
}
