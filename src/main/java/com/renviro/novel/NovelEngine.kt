/*
 * Fetches a source's pages over one shared OkHttp client with 15-second connect and read timeouts.
 * It parses each page into a Jsoup document and applies the source's rules through RuleEngine to
 * pull out search hits, book details, chapter lists and chapter text. Every request goes through
 * fetch, which sends the source URL as Referer and turns a 403 into a verify request through
 * EngineHost plus an IOException. init must install the context in EngineHost before a 403 can
 * open the verify screen. Chapter text is read from and saved to BookHelp's cache.
 */
package com.renviro.novel

import android.content.Context
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.book.BookHelp
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/** Reads book sites through their sources' rules: search, book info, table of contents, chapter text. */
object NovelEngine {
    /**
     * Caps the pages followed for one table of contents or one chapter, so a rule whose next link
     * never ends stops after 50 fetches.
     */
    private const val MAX_PAGES = 50

    /**
     * Built on first use and shared by every call.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    fun init(context: Context) {
        EngineHost.install(context)
    }

    /** The books a source finds for [key]; searchUrl's {{key}} is URL-encoded, {{page}} is [page]. */
    suspend fun search(source: BookSource, key: String, page: Int = 1): List<SearchBook> {
        val template = source.searchUrl ?: return emptyList()
        // Only the key is encoded. For key "a b" and page 2, "/s?q={{key}}&p={{page}}" becomes
        // "/s?q=a+b&p=2", because URLEncoder writes a space as a plus sign.
        val path = template
            .replace("{{key}}", URLEncoder.encode(key, "UTF-8"))
            .replace("{{page}}", page.toString())
        val url = RuleEngine.resolve(source.bookSourceUrl, path)
        val doc = fetch(source, url)
        val rule = source.ruleSearch
        return RuleEngine.elements(doc, rule.bookList).mapNotNull { el ->
            val name = RuleEngine.string(el, rule.name, url)
            val bookUrl = RuleEngine.string(el, rule.bookUrl, url)
            // Hits without a name or a link are dropped rather than returned half empty.
            if (name.isBlank() || bookUrl.isBlank()) return@mapNotNull null
            SearchBook(
                bookUrl = bookUrl,
                origin = source.bookSourceUrl,
                originName = source.bookSourceName,
                name = BookHelp.formatBookName(name),
                author = BookHelp.formatBookAuthor(RuleEngine.string(el, rule.author, url)),
                intro = RuleEngine.string(el, rule.intro, url).ifBlank { null },
                tocUrl = bookUrl,
            )
        }
    }

    /** The book with the details its page gives; blank rule results keep what the book had. */
    suspend fun getBookInfo(source: BookSource, book: Book): Book {
        val doc = fetch(source, book.bookUrl)
        val rule = source.ruleBookInfo
        val name = RuleEngine.string(doc, rule.name, book.bookUrl)
        val author = RuleEngine.string(doc, rule.author, book.bookUrl)
        val intro = RuleEngine.string(doc, rule.intro, book.bookUrl)
        val tocUrl = RuleEngine.string(doc, rule.tocUrl, book.bookUrl)
        return book.copy(
            name = if (name.isBlank()) book.name else BookHelp.formatBookName(name),
            author = if (author.isBlank()) book.author else BookHelp.formatBookAuthor(author),
            intro = intro.ifBlank { book.intro },
            tocUrl = tocUrl.ifBlank { book.tocUrl.ifBlank { book.bookUrl } },
            origin = source.bookSourceUrl,
            originName = source.bookSourceName,
        )
    }

    /** The whole table of contents, following nextTocUrl pages. */
    suspend fun getChapterList(source: BookSource, book: Book): List<BookChapter> {
        val rule = source.ruleToc
        val chapters = ArrayList<BookChapter>()
        val seen = HashSet<String>()
        var url = book.tocUrl.ifBlank { book.bookUrl }
        var pages = 0
        // There are three stops: a blank next URL, a URL already fetched (seen.add returns false,
        // which breaks loops between pages), or the page cap. pages++ is checked after seen.add,
        // so at most 50 pages are fetched.
        while (url.isNotBlank() && seen.add(url) && pages++ < MAX_PAGES) {
            val doc = fetch(source, url)
            for (el in RuleEngine.elements(doc, rule.chapterList)) {
                val title = RuleEngine.string(el, rule.chapterName, url)
                val chapterUrl = RuleEngine.string(el, rule.chapterUrl, url)
                if (title.isBlank()) continue
                // index counts only the chapters kept, so indices run 0, 1, 2 with no gap even
                // when untitled entries are skipped. An entry with no URL is marked as a volume
                // heading.
                chapters.add(BookChapter(url = chapterUrl, title = title, index = chapters.size, isVolume = chapterUrl.isBlank(), bookUrl = book.bookUrl))
            }
            url = RuleEngine.string(doc, rule.nextTocUrl, url)
        }
        return chapters
    }

    /** The chapter text from the cache, else from the site. */
    suspend fun getContent(source: BookSource, book: Book, chapter: BookChapter, nextChapterUrl: String? = null): String {
        // A cached text returns without any network request.
        BookHelp.getContent(book, chapter)?.let { return it }
        return getContentFresh(source, book, chapter, nextChapterUrl)
    }

    /**
     * The chapter text from the site, following nextContentUrl pages until the next chapter's URL;
     * the text is cached.
     */
    suspend fun getContentFresh(source: BookSource, book: Book, chapter: BookChapter, nextChapterUrl: String? = null): String {
        // A volume heading has no page, so its title serves as its text and nothing is fetched or
        // cached.
        if (chapter.isVolume) return chapter.title
        val rule = source.ruleContent
        val parts = ArrayList<String>()
        val seen = HashSet<String>()
        var url = chapter.url
        var pages = 0
        // Also stops when the next URL equals nextChapterUrl, so a "next" link that leads into the
        // following chapter is not read as part of this one.
        while (url.isNotBlank() && url != nextChapterUrl && seen.add(url) && pages++ < MAX_PAGES) {
            val doc = fetch(source, url)
            parts.add(RuleEngine.string(doc, rule.content, url))
            url = RuleEngine.string(doc, rule.nextContentUrl, url)
        }
        // Blank pages are dropped and the rest are joined one per line. The text is saved even
        // when it ends up empty.
        val content = parts.filter { it.isNotBlank() }.joinToString("\n")
        BookHelp.saveContent(source, book, chapter, content)
        return content
    }

    /** Sites answer 403 when they want a person to verify; that opens the verify screen. */
    private suspend fun fetch(source: BookSource, url: String): Document = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).header("Referer", source.bookSourceUrl).build()
        // use closes the response whether parsing succeeds or throws.
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // A 403 asks EngineHost to open the verify screen and still fails this call, so the
            // caller has to retry after the person verifies.
            if (response.code == 403) {
                EngineHost.requestVerify(url, source.bookSourceName)
                throw IOException("${source.bookSourceName}: verification required")
            }
            if (!response.isSuccessful) {
                throw IOException("${source.bookSourceName}: HTTP ${response.code}")
            }
            // The final request URL, after redirects, is the base URL, so relative links resolve
            // against where the page was actually served.
            Jsoup.parse(body, response.request.url.toString())
        }
    }
}
