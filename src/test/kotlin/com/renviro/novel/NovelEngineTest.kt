/*
 * Runs NovelEngine and RuleEngine against a local NovelSiteServer: search, book info, a paged
 * chapter list and chapter text that ends up in BookHelp's cache; the rule syntax on a fixed HTML
 * page; and errors for HTTP 500 and 403. Each test gets a new server and a BookSource parsed from
 * that server's JSON, and NovelEngine.init must run before any engine call.
 */
package com.renviro.novel

import android.app.Application
import org.robolectric.RuntimeEnvironment
import io.legado.app.data.entities.BookSource
import io.legado.app.help.book.BookHelp
import kotlinx.coroutines.runBlocking
import org.jsoup.Jsoup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.renviro.app.ui.novel.SourceVerifyActivity
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NovelEngineTest {
    private lateinit var site: NovelSiteServer
    private lateinit var source: BookSource
    /**
     * Re-read on each use, since Robolectric gives each test its own application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        site = NovelSiteServer()
        source = BookSource.fromJson(site.sourceJson())
        // The engine is set up with the application before any search.
        NovelEngine.init(app)
    }

    @After
    fun tearDown() = site.close()

    @Test
    fun bookInfoTocAcrossPagesAndAChapterOverTwoPagesIsCached() = runBlocking {
        // single() also asserts that "moon" finds exactly one book.
        val hit = NovelEngine.search(source, "moon").single()
        assertEquals("Moon Lake" to "Bai Lu", hit.name to hit.author)
        val book = NovelEngine.getBookInfo(source, hit.toBook())
        assertEquals("The story of Moon Lake.", book.intro)
        // The book page leads to the table of contents at /toc/4.
        assertEquals("${site.baseUrl}/toc/4", book.tocUrl)
        // The five titles are read from the table-of-contents pages, so all pages must be joined
        // in order.
        val chapters = NovelEngine.getChapterList(source, book)
        assertEquals((1..5).map { "Chapter $it of Moon Lake" }, chapters.map { it.title })
        // Also passes the next chapter's URL; the chapter's two lines come back joined by a
        // newline.
        val text = NovelEngine.getContent(source, book, chapters[0], chapters[1].url)
        assertEquals("Moon Lake, chapter 1, line one.\nMoon Lake, chapter 1, line two.", text)
        assertEquals(text, BookHelp.getContent(book, chapters[0]))
        // Only the fetched chapter is counted in the cache, one of five.
        assertEquals(1, BookHelp.cachedChapterCount(book, chapters))
    }

    @Test
    fun rulesAlternativesIndexRegexAndScript() {
        // The base URI makes a relative href resolve against /dir/.
        val doc = Jsoup.parse(
            "<div><a class='x' href='/a'>One</a><a class='x' href='b'>Two</a><span>By Ann</span></div>",
            "http://h.test/dir/page",
        )
        // .1 picks the second match, counting from zero.
        assertEquals("Two", RuleEngine.string(doc, "a.x.1@text", ""))
        // A negative index counts from the end: of two matches, -2 is the first.
        assertEquals("One", RuleEngine.string(doc, "a.x.-2@text", ""))
        // || tries the next rule when one finds nothing; 'b' resolves to /dir/b.
        assertEquals("http://h.test/dir/b", RuleEngine.string(doc, "a.missing@href||a.x.1@href", "http://h.test/dir/page"))
        // ## removes what the regex matches: "By Ann" loses "By " and leaves "Ann".
        assertEquals("Ann", RuleEngine.string(doc, "span@text##^By\\s*", ""))
        // After ## leaves "Ann", the script gets it as result and returns "ANN!".
        assertEquals("ANN!", RuleEngine.string(doc, "span@text##By ##<js>result.toUpperCase() + '!'</js>", ""))
        // Several matches are joined by newlines.
        assertEquals("One\nTwo", RuleEngine.string(doc, "a.x@text", ""))
        // p finds nothing, so the second rule supplies both links.
        assertEquals(2, RuleEngine.elements(doc, "p||a.x").size)
    }

    @Test
    fun failingSourceThrowsAndOneThatAsksToVerifyOpensTheVerifyScreen() = runBlocking {
        // Searching at /broken gets HTTP 500; the error names the source and the status.
        val broken = BookSource.fromJson(site.sourceJson(name = "Broken", searchPath = "/broken"))
        try {
            NovelEngine.search(broken, "star")
            fail("a 500 must fail")
        } catch (e: IOException) {
            assertEquals("Broken: HTTP 500", e.message)
        }
        // Set before the guarded search so its verification request opens SourceVerifyActivity.
        EngineHost.verifyActivityClass = SourceVerifyActivity::class.java
        val guarded = BookSource.fromJson(site.sourceJson(name = "Guarded", searchPath = "/verify"))
        try {
            NovelEngine.search(guarded, "star")
            fail("a 403 must fail")
        } catch (e: IOException) {
            assertTrue(e.message!!.contains("verification"))
        }
        // The verify screen's start is recorded on the application.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SourceVerifyActivity::class.java.name, started.component!!.className)
        // Only the start is checked, as more query parameters follow the query.
        assertTrue(started.getStringExtra(EngineHost.EXTRA_URL)!!.startsWith("${site.baseUrl}/verify?q=star"))
    }
}
