package unnamed

import android.content.Context
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelHistoryEntity
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.app.data.novel.NovelSourceEntity
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.CachedBookIndex
import io.legado.app.utils.MD5Utils
import java.net.URI
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.parser.Parser

/** The novel reader's storage: sources, shelf and history in Room, chapter text in the chapter cache. */
class NovelCache(
    val context: Context,
    val database: NovelDatabase,
) {
    fun sources(): Flow<List<NovelSourceEntity>> = database.sourceDao().observeAll()

    /** The music switch as last mirrored from the backend (prefs music_feature/enabled, default on). */
    fun getMusicFeatureFlag(): Boolean =
        context.getSharedPreferences("music_feature", Context.MODE_PRIVATE).getBoolean("enabled", true)

    /** The books in the chapter cache, as the Cached list shows them. */
    fun loadIndex(): List<CachedBookIndex> = BookHelp.listCachedBooks()

    /** Stores the book sources of [text] (a source's JSON object, or an array of them), on; how many were stored. */
    suspend fun importFromText(text: String): Int {
        val trimmed = text.trim()
        val array = if (trimmed.startsWith("[")) JSONArray(trimmed) else JSONArray().put(JSONObject(trimmed))
        val now = System.currentTimeMillis()
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            val source = BookSource.fromJson(json)
            database.sourceDao().upsert(NovelSourceEntity(source.bookSourceUrl, source.bookSourceName, json.toString(), false, true, now))
        }
        return array.length()
    }

    /** The sources searched now: the enabled built-in and stored ones. */
    suspend fun refreshList(): List<BookSource> = BuiltinSources.bookSources(context)

    /** The stored sources as the source list shows them. */
    suspend fun refreshState(): List<SourceOption> = database.sourceDao().getAll().map { NovelReaderViewModel.toOption(it) }

    fun shelf(): Flow<List<NovelShelfEntity>> = database.shelfDao().observeAll()

    suspend fun history(): List<NovelHistoryEntity> = database.historyDao().getRecent(100)

    suspend fun shelfList(): List<NovelShelfEntity> = database.shelfDao().getAll()

    fun getCachedContent(book: Book, chapter: BookChapter): String? = BookHelp.getContent(book, chapter)

    suspend fun getShelfEntry(bookUrl: String, origin: String): NovelShelfEntity? = database.shelfDao().find(bookUrl, origin)

    /** Records where the reader is in the history, and on the shelf when the book is there. */
    suspend fun saveProgress(book: Book, chapterIndex: Int, chapterTitle: String, progress: Float, inShelf: Boolean = true) {
        val now = System.currentTimeMillis()
        database.historyDao().upsert(
            NovelHistoryEntity(
                book.bookUrl, book.origin, book.originName, book.name, book.author, book.intro.orEmpty(), book.tocUrl,
                chapterIndex, chapterTitle, progress, now,
            )
        )
        if (inShelf) {
            database.shelfDao().updateProgress(book.bookUrl, book.origin, chapterIndex, chapterTitle, progress, now)
        }
    }

    /** [saveProgress] under the name its frame (BookSuspendState) calls; no book, nothing saved. */
    suspend fun load(book: Book?, chapterIndex: Int, chapterTitle: String?, progress: Float?) {
        if (book != null) saveProgress(book, chapterIndex, chapterTitle.orEmpty(), progress ?: 0f)
    }

    suspend fun addToShelf(book: Book, chapterIndex: Int, chapterTitle: String, progress: Float) {
        database.shelfDao().upsert(
            NovelShelfEntity(
                book.bookUrl, book.origin, book.originName, book.name, book.author, book.intro.orEmpty(), book.tocUrl,
                chapterIndex, chapterTitle, progress, System.currentTimeMillis(),
            )
        )
    }

    suspend fun removeFromShelf(bookUrl: String, origin: String) = database.shelfDao().delete(bookUrl, origin)

    fun deleteContent(book: Book?, chapters: List<BookChapter>) {
        if (book == null) return
        chapters.forEach { BookHelp.clearChapterContent(book, it) }
    }

    /**
     * Stores a TXT book as a local book: chapters split at heading lines ("第…章", "Chapter N"),
     * text before the first heading is a preface; without headings the whole text is one chapter.
     */
    fun importTxt(name: String, bytes: ByteArray): Book {
        val text = bytes.toString(Charsets.UTF_8).replace("\r\n", "\n")
        val title = name.substringBeforeLast('.').ifBlank { name }
        val book = Book(
            bookUrl = "local://" + MD5Utils.md5Encode16(name + ":" + bytes.size),
            origin = LocalBooks.ORIGIN,
            originName = LocalBooks.ORIGIN,
            name = title,
        )
        val chapters = ArrayList<BookChapter>()
        val bodies = ArrayList<String>()
        var current: String? = null
        val body = StringBuilder()
        fun flush() {
            val content = body.toString().trim()
            if (current != null || content.isNotEmpty()) {
                val index = chapters.size
                chapters.add(BookChapter(url = "${book.bookUrl}/$index", title = current ?: title, index = index, bookUrl = book.bookUrl))
                bodies.add(content)
            }
            body.setLength(0)
        }
        for (line in text.lineSequence()) {
            if (HEADING.matches(line.trim())) {
                flush()
                current = line.trim()
            } else {
                body.append(line).append('\n')
            }
        }
        flush()
        chapters.forEachIndexed { i, chapter -> BookHelp.saveContent(BookSource(), book, chapter, bodies[i]) }
        BookHelp.saveToc(book, chapters)
        BookHelp.saveBookMeta(book)
        return book
    }

    /**
     * Stores an EPUB book as a local book: the documents of its spine in order are the chapters
     * (those without text, such as a cover, are left out), each titled by its first heading, else
     * its title, else "Chapter N"; the book's name and author come from the package's metadata.
     */
    fun importEpub(name: String, bytes: ByteArray): Book {
        val entries = ZipReader.readEntries(bytes)
        fun entry(path: String): String? = entries.entries.firstOrNull { it.key.equals(path, true) }?.value?.toString(Charsets.UTF_8)
        val container = Jsoup.parse(entry("META-INF/container.xml") ?: throw IllegalArgumentException("no META-INF/container.xml"), "", Parser.xmlParser())
        val opfPath = container.selectFirst("rootfile")?.attr("full-path").orEmpty()
        val opf = Jsoup.parse(entry(opfPath) ?: throw IllegalArgumentException("no package document"), "", Parser.xmlParser())
        val base = URI("epub:/" + opfPath)
        val hrefs = opf.select("manifest > item").associate { it.attr("id") to it.attr("href") }
        val title = opf.selectFirst("dc|title")?.text()?.takeIf { it.isNotBlank() } ?: name.substringBeforeLast('.').ifBlank { name }
        val book = Book(
            bookUrl = "local://" + MD5Utils.md5Encode16(name + ":" + bytes.size),
            origin = LocalBooks.ORIGIN,
            originName = LocalBooks.ORIGIN,
            name = title,
            author = opf.selectFirst("dc|creator")?.text().orEmpty(),
        )
        val chapters = ArrayList<BookChapter>()
        for (ref in opf.select("spine > itemref")) {
            val href = hrefs[ref.attr("idref")] ?: continue
            val doc = Jsoup.parse(entry(base.resolve(href).path.removePrefix("/")) ?: continue)
            val paragraphs = doc.body().select("p").map { it.text().trim() }.filter { it.isNotEmpty() }
            val content = if (paragraphs.isEmpty()) doc.body().text().trim() else paragraphs.joinToString("\n")
            if (content.isEmpty()) continue
            val index = chapters.size
            val chapterTitle = doc.selectFirst("h1, h2, h3")?.text()?.takeIf { it.isNotBlank() }
                ?: doc.title().takeIf { it.isNotBlank() } ?: "Chapter ${index + 1}"
            val chapter = BookChapter(url = "${book.bookUrl}/$index", title = chapterTitle, index = index, bookUrl = book.bookUrl)
            chapters.add(chapter)
            BookHelp.saveContent(BookSource(), book, chapter, content)
        }
        if (chapters.isEmpty()) throw IllegalArgumentException("no chapters")
        BookHelp.saveToc(book, chapters)
        BookHelp.saveBookMeta(book)
        return book
    }

    private companion object {
        val HEADING = Regex("^(第[0-9零一二三四五六七八九十百千两〇]+[章回节卷].{0,30}|Chapter\\s+\\d+.{0,40})$", RegexOption.IGNORE_CASE)
    }
}
