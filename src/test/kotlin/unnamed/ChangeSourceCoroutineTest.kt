/*
 * Drives a change of novel source end to end against two local site servers. Site A is made the
 * built-in source through shared preferences, and site B is stored as a second source row. The
 * view model loads both sources, then the test searches, shelves a book from A and runs
 * ChangeSourceCoroutine towards B. The assertions read the view model state and the shelf table
 * afterwards.
 */
package unnamed

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelSourceEntity
import com.renviro.browser.R
import com.renviro.novel.NovelEngine
import com.renviro.novel.NovelSiteServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangeSourceCoroutineTest {
    private val siteA = NovelSiteServer()
    private val siteB = NovelSiteServer()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    // Clearing the store ends the view model's coroutines before the database closes.
    private val store = ViewModelStore()

    @After
    fun tearDown() {
        store.clear()
        NovelDatabase.instance?.close()
        // Nulling the shared instance after closing it keeps the closed database from being reused
        // by the next test.
        NovelDatabase.instance = null
        siteA.close()
        siteB.close()
    }

    @Test
    fun changingSourceMatchesTheChapterAgainAndMovesTheShelfRow() = runBlocking {
        app.getSharedPreferences(BuiltinSources.PREFS, 0).edit().putString(BuiltinSources.KEY_BASE_URL, siteA.baseUrl).commit()
        val db = NovelDatabase.getInstance(app)
        db.sourceDao().upsert(NovelSourceEntity(siteB.baseUrl, "Mirror", siteB.sourceJson("Mirror"), false, true, 0L))
        val vm = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app)).get(NovelReaderViewModel::class.java)
        // Each round runs pending main-looper tasks so the view model's loading can go on, for up
        // to 300 rounds; the 20 ms sleep is skipped once source B is found.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (vm.findSource(siteB.baseUrl) != null) return@repeat
            Thread.sleep(20)
        }
        // The !! fails the test here if the sources had not loaded by the end of the polling.
        val sourceA = vm.findSource(siteA.baseUrl)!!
        val sourceB = vm.findSource(siteB.baseUrl)!!
        val bookA = NovelEngine.getBookInfo(sourceA, NovelEngine.search(sourceA, "moon").single().toBook())
        // Book A is shelved at chapter index 2 with scroll offset 0.4, and the change of source
        // must carry both over to the new row.
        vm.chapterCache.addToShelf(bookA, 2, "Chapter 3 of Moon Lake", 0.4f)
        val hitB = NovelEngine.search(sourceB, "moon").single()

        // The chapter title given here is matched against site B's chapter list, and the test
        // expects the same index 2 to be found there.
        ChangeSourceCoroutine(vm, sourceB, hitB, "Chapter 3 of Moon Lake", true, bookA, false, 0f).run(this)
        val state = vm.state.value
        assertEquals(NavDestination.DETAIL, state.screen)
        assertEquals(siteB.baseUrl to 2, state.book!!.origin to state.chapterIndex)
        assertEquals(app.getString(R.string.novel_change_source_ok), state.toast)
        // single() makes sure the existing shelf row was moved to the new origin rather than a
        // second row being added beside it.
        val row = db.shelfDao().getAll().single()
        assertEquals(listOf(siteB.baseUrl, 2, 0.4f), listOf(row.origin, row.chapterIndex, row.scrollOffset))
        assertEquals(listOf(row), state.shelf)

        // A book page that fails leaves the screen and reports the error.
        ChangeSourceCoroutine(vm, sourceB, hitB.copy(bookUrl = siteB.baseUrl + "/broken"), "x", true, bookA, false, 0f).run(this)
        // The message joins the source name with the HTTP status from the mirror's /broken page.
        assertEquals("Mirror: HTTP 500" to NavDestination.DETAIL, vm.state.value.message to vm.state.value.screen)
    }
}
