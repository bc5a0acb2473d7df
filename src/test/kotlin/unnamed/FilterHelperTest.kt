package unnamed

import com.renviro.app.data.BookmarkEntity
import com.renviro.app.data.HistoryEntity
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Checks FilterHelper.filter, which keeps the items whose text from the given selector contains
 * the query regardless of case. The selector may return one string or a list, and a list matches
 * when any entry does. A blank query keeps every item, and a query found nowhere leaves none.
 */
class FilterHelperTest {
    private val bookmarks = listOf(
        BookmarkEntity("https://news.example/", "Daily Paper", 1),
        BookmarkEntity("https://mail.example/", "Inbox", 2),
    )

    @Test
    fun theQueryMatchesTitleOrUrlIgnoringCaseAndABlankQueryKeepsAll() {
        val byTitleAndUrl = { b: BookmarkEntity -> b.title + " " + b.url }
        assertEquals(listOf("Inbox"), FilterHelper.filter(bookmarks, "INBOX", byTitleAndUrl).map { it.title })
        assertEquals(listOf("Daily Paper"), FilterHelper.filter(bookmarks, "news.ex", byTitleAndUrl).map { it.title })
        // A whitespace-only query counts as blank, so both bookmarks stay.
        assertEquals(2, FilterHelper.filter(bookmarks, "  ", byTitleAndUrl).size)
        assertEquals(0, FilterHelper.filter(bookmarks, "nothing", byTitleAndUrl).size)
    }

    @Test
    fun aListOfTextsMatchesWhenAnyOfThemDoes() {
        val history = listOf(HistoryEntity(1, "https://a.example/x", "Alpha", 1), HistoryEntity(2, "https://b.example/", "Beta", 2))
        val titleAndUrl = { h: HistoryEntity -> listOf(h.title, h.url) }
        assertEquals(listOf(1L), FilterHelper.filter(history, "a.example", titleAndUrl).map { it.id })
        assertEquals(listOf(2L), FilterHelper.filter(history, "bet", titleAndUrl).map { it.id })
    }
}
