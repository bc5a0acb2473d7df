/*
 * Exercises DataRepository's bookmark and history calls on the shared AppDatabase, closing it and
 * nulling the instance after each test. Bookmarks are keyed by URL and listed newest first.
 * History is queried with a 500-row limit, and HistoryDeleteJob removes visits older than a
 * cutoff.
 */
package unnamed

import com.renviro.app.data.AppDatabase
import com.renviro.app.data.BookmarkEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repo = DataRepository(app, AppDatabase.getInstance(app))

    @After
    fun close() {
        repo.database.close()
        AppDatabase.instance = null
    }

    @Test
    fun bookmarksAreListedNewestFirstReplacedByUrlDeletedAndCleared() = runBlocking(Dispatchers.IO) {
        repo.addBookmark("https://a.test/", "A")
        // The 2 ms sleeps give each bookmark its own timestamp, so the newest-first order is well
        // defined.
        Thread.sleep(2)
        repo.addBookmark("https://b.test/", "B")
        Thread.sleep(2)
        // Adding a.test again replaces its first row, so only two bookmarks remain and the renamed
        // one is now the newest.
        repo.addBookmark("https://a.test/", "A again")
        assertEquals(listOf("A again", "B"), repo.bookmarkDao.getAll().map { it.title })

        // Deletion goes by URL; the entity's title and time 0 do not need to match the stored row.
        repo.delete(BookmarkEntity("https://b.test/", "B", 0))
        assertEquals(listOf("https://a.test/"), repo.bookmarkDao.getAll().map { it.url })

        repo.clearBookmarks()
        assertEquals(emptyList<BookmarkEntity>(), repo.bookmarkDao.getAll())
    }

    @Test
    fun aVisitIsRecordedWithTheUrlStandingInForABlankTitle() = runBlocking(Dispatchers.IO) {
        // A title of spaces only counts as blank, so the URL is stored as the title.
        val id = repo.addHistory("https://c.test/page", "  ")
        val rows = repo.queryHistory(500)
        assertEquals(1, rows.size)
        assertEquals(id, rows[0].id)
        assertEquals("https://c.test/page", rows[0].title)
        repo.deleteHistory(id)
        assertEquals(0, repo.queryHistory(500).size)
    }

    @Test
    fun theHistoryListStopsAt500NewestAndClearEmptiesIt() = runBlocking(Dispatchers.IO) {
        // This inserts 501 visits with times 1000 to 1500. The list keeps the newest 500, H500
        // first and H1 last, and leaves out H0.
        repeat(501) { i -> repo.historyDao.insert("https://h.test/$i", "H$i", 1_000L + i) }
        val rows = repo.queryHistory(500)
        assertEquals(500, rows.size)
        assertEquals("H500", rows.first().title)
        assertEquals("H1", rows.last().title)
        repo.clearHistory()
        assertEquals(0, repo.queryHistory(500).size)
    }

    @Test
    fun purgeDeletesOnlyVisitsOlderThanTheCutoff() = runBlocking(Dispatchers.IO) {
        repo.historyDao.insert("https://old.test/", "Old", 1_000L)
        repo.historyDao.insert("https://edge.test/", "Edge", 2_000L)
        repo.historyDao.insert("https://new.test/", "New", 3_000L)
        // The visit at exactly the 2000 cutoff stays, so only Old at 1000 is removed.
        HistoryDeleteJob(0, 2_000L, repo).run()
        assertEquals(listOf("New", "Edge"), repo.queryHistory(500).map { it.title })
    }
}
