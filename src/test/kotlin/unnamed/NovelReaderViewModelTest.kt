/*
 * Drives NovelReaderViewModel against a local NovelSiteServer. The site's base URL goes into
 * BuiltinSources' preferences; the view model finds the source; the book "Moon Lake" is searched,
 * filled in and opened from the shelf. Background work finishes off the test thread, so waitFor
 * idles the main looper and polls state. One test caches, counts, reads offline and deletes the
 * chapters; the other opens an uncached chapter while the site is down.
 */
package unnamed

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.novel.NovelEngine
import com.renviro.novel.NovelSiteServer
import io.legado.app.help.book.BookHelp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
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
class NovelReaderViewModelTest {
    private val site = NovelSiteServer()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    // Clearing the store ends the view model's coroutines before the database closes.
    private val store = ViewModelStore()

    /**
     * Nulling NovelDatabase.instance makes the next test open a fresh database instead of reusing
     * a closed one. The site server is closed last.
     */
    @After
    fun tearDown() {
        store.clear()
        NovelDatabase.instance?.close()
        NovelDatabase.instance = null
        site.close()
    }

    /**
     * Polls up to 300 times with 20 ms sleeps, about six seconds in all. Each pass idles the main
     * looper so posted state updates land. If the condition never holds, it fails with the given
     * label.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Suppress("UNCHECKED_CAST")
    private fun count(book: io.legado.app.data.entities.Book, chapters: List<io.legado.app.data.entities.BookChapter>, kind: Int) =
        runBlocking { withContext(Dispatchers.IO, ChapterCacheTask(book, chapters, null, kind) as suspend CoroutineScope.() -> Any?) } as Int

    /** The view model with the site's book "Moon Lake" opened from the shelf, its five chapters listed. */
    private fun openMoonBook(): Pair<NovelReaderViewModel, io.legado.app.data.entities.Book> {
        // The site's base URL is stored before the view model is created. waitFor then polls until
        // findSource knows that URL.
        app.getSharedPreferences(BuiltinSources.PREFS, 0).edit().putString(BuiltinSources.KEY_BASE_URL, site.baseUrl).commit()
        val vm = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app)).get(NovelReaderViewModel::class.java)
        waitFor("sources") { vm.findSource(site.baseUrl) != null }
        val source = vm.findSource(site.baseUrl)!!
        // search must return exactly one hit for "moon". getBookInfo fills in the fields the shelf
        // entry is built from, including the toc URL.
        val book = runBlocking { NovelEngine.getBookInfo(source, NovelEngine.search(source, "moon").single().toBook()) }
        vm.openShelfBook(NovelShelfEntity(book.bookUrl, book.origin, book.originName, book.name, book.author, "", book.tocUrl, 0, "", 0f, 0L), false)
        // The table of contents loads asynchronously; the site serves five chapters.
        waitFor("chapters") { vm.state.value.chapters.size == 5 }
        return vm to book
    }

    @Test
    fun cacheAllChaptersCountThemReadOneOfflineAndDeleteTheCache() {
        val (vm, book) = openMoonBook()
        val chapters = vm.state.value.chapters
        // Kind 0 saves nothing while no chapter is cached.
        assertEquals(0, count(book, chapters, 0))
        assertEquals(emptyList<Any>(), BookHelp.listCachedBooks())

        // cacheChapters works in the background, so the test waits on BookHelp's count of cached
        // chapters.
        vm.cacheChapters(book, chapters)
        waitFor("all cached") { BookHelp.cachedChapterCount(book, chapters) == 5 }
        assertEquals(5, count(book, chapters, 1))
        val cached = BookHelp.listCachedBooks().single()
        // The cached-book listing reports the name with five of five chapters cached.
        assertEquals(Triple("Moon Lake", 5, 5), Triple(cached.name, cached.chapterCached, cached.chapterTotal))

        // Closing the site first proves that chapter index 3, the fourth chapter, is read from the
        // cache: its text matches the site's chapter 4 and the screen becomes READER.
        site.close()
        vm.openChapter(3)
        waitFor("offline chapter") { vm.state.value.screen == NavDestination.READER }
        assertEquals("Moon Lake, chapter 4, line one.\nMoon Lake, chapter 4, line two.", vm.state.value.content)

        // clearChapterCache also works asynchronously. The wait ends when no chapter counts as
        // cached.
        vm.clearChapterCache(chapters)
        waitFor("cache deleted") { BookHelp.cachedChapterCount(book, chapters) == 0 }
    }

    @Test
    fun openingAnUncachedChapterWhileTheSiteIsDownShowsAMessageAndStaysOnTheBook() {
        val (vm, _) = openMoonBook()
        // Opening from the shelf leaves the view model on DETAIL.
        assertEquals(NavDestination.DETAIL, vm.state.value.screen)

        site.close()
        // With the site closed and nothing cached, opening chapter index 2 sets a message and
        // leaves the screen on DETAIL instead of READER.
        vm.openChapter(2)
        waitFor("message") { vm.state.value.message != null }
        assertEquals(NavDestination.DETAIL, vm.state.value.screen)
    }
}
