/*
 * Keeps an on-disk cache of books under the app's files directory, with one folder per book named
 * by MD5Utils.md5Encode16 of its URL, holding book.json metadata, a toc.json chapter list and one
 * .txt file per chapter named by the hash of the chapter URL. Writers such as saveBookMeta,
 * saveToc and saveContent, and readers such as getContent, loadToc and listCachedBooks, all build
 * paths through bookCacheDir and chapterFile. When EngineHost is not installed, readers return
 * null or empty and writers do nothing. Write errors are swallowed by runCatching.
 */
package io.legado.app.help.book

import com.renviro.novel.EngineHost
import io.legado.app.constant.AppPattern
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.utils.MD5Utils
import java.io.File
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONObject

object BookHelp {

    fun formatAuthor(author: String): String = formatBookAuthor(author)

    fun formatBookAuthor(author: String): String = author.replace(AppPattern.authorRegex, "").trim()

    fun formatBookName(name: String): String = name.replace(AppPattern.nameRegex, "").trim()

    fun clearBook(book: Book) = clearBookByUrl(book.bookUrl)

    fun clearBookByUrl(bookUrl: String) {
        // Removes the book's whole folder, including metadata, TOC and every chapter file; nothing
        // happens when the folder path cannot be built.
        bookCacheDir(bookUrl)?.deleteRecursively()
    }

    fun clearChapterContent(book: Book, chapter: BookChapter) {
        chapterFile(book, chapter)?.delete()
    }

    /**
     * Reads the whole chapter file and applies the same validity filter, so a file holding only an
     * error message counts as not cached.
     */
    fun hasContent(book: Book, chapter: BookChapter): Boolean = getContent(book, chapter) != null

    fun getContent(book: Book, chapter: BookChapter): String? {
        val file = chapterFile(book, chapter) ?: return null
        // A missing, non-regular or zero-length file is reported as no content before any read is
        // attempted.
        if (!file.isFile || file.length() == 0L) return null
        val text = runCatching { file.readText(StandardCharsets.UTF_8) }.getOrNull() ?: return null
        return text.takeIf { isValidCachedContent(it, chapter) }
    }

    fun saveToc(book: Book, chapters: List<BookChapter>) {
        val dir = bookCacheDir(book.bookUrl) ?: return
        runCatching {
            dir.mkdirs()
            val arr = JSONArray()
            chapters.forEach { chapter ->
                arr.put(
                    JSONObject().apply {
                        put("url", chapter.url)
                        put("title", chapter.title)
                        put("index", chapter.index)
                        put("isVolume", chapter.isVolume)
                        // The book URL is repeated in each entry so that indexCachedDir can
                        // recover it from toc.json when book.json has no usable bookUrl.
                        put("bookUrl", book.bookUrl)
                    }
                )
            }
            File(dir, "toc.json").writeText(arr.toString(), StandardCharsets.UTF_8)
        }
    }

    fun saveBookMeta(book: Book) {
        val dir = bookCacheDir(book.bookUrl) ?: return
        runCatching {
            dir.mkdirs()
            val obj = JSONObject().apply {
                put("bookUrl", book.bookUrl)
                put("tocUrl", book.tocUrl)
                put("origin", book.origin)
                put("originName", book.originName)
                put("name", book.name)
                put("author", book.author)
                put("intro", book.intro ?: "")
                // Write time of the metadata, used by listCachedBooks to sort the most recently
                // saved books first.
                put("updatedAt", System.currentTimeMillis())
            }
            File(dir, "book.json").writeText(obj.toString(), StandardCharsets.UTF_8)
        }
    }

    fun loadToc(book: Book): List<BookChapter>? {
        val dir = bookCacheDir(book.bookUrl) ?: return null
        return loadTocFromFile(File(dir, "toc.json"), book.bookUrl)
    }

    /**
     * Each chapter file is fully read through hasContent, so the cost grows with the total size of
     * the cached text.
     */
    fun cachedChapterCount(book: Book, chapters: List<BookChapter>): Int =
        chapters.count { hasContent(book, it) }

    fun listCachedBooks(): List<CachedBookIndex> {
        if (!EngineHost.isInstalled) return emptyList()
        val root = File(EngineHost.appContext.filesDir, CACHE_DIR)
        if (!root.isDirectory) return emptyList()
        // listFiles yields null on an I/O error, and orEmpty turns that into an empty list; only
        // folders reporting at least one cached chapter are kept.
        return root.listFiles()
            ?.filter { it.isDirectory }
            ?.mapNotNull { indexCachedDir(it) }
            ?.filter { it.chapterCached > 0 }
            ?.sortedByDescending { it.updatedAt }
            .orEmpty()
    }

    fun saveContent(
        bookSource: BookSource,
        book: Book,
        bookChapter: BookChapter,
        content: String
    ) {
        val file = chapterFile(book, bookChapter) ?: return
        // Blank text is never written, so an earlier file for this chapter, if any, is left
        // unchanged.
        if (content.isBlank()) return
        runCatching {
            file.parentFile?.mkdirs()
            file.writeText(content, StandardCharsets.UTF_8)
        }
    }

    fun getDurChapter(
        oldDurChapterIndex: Int,
        oldDurChapterName: String?,
        newChapterList: List<BookChapter>,
        oldChapterListSize: Int = 0
    ): Int {
        // Example: an old index of 50 with 30 new chapters gives 29; with an empty new list, 50 is
        // returned unchanged; 0 or a negative index gives 0.
        if (oldDurChapterIndex <= 0) return 0
        if (newChapterList.isNotEmpty() && oldDurChapterIndex > newChapterList.lastIndex) {
            return newChapterList.lastIndex
        }
        return oldDurChapterIndex
    }

    private fun bookCacheDir(bookUrl: String): File? {
        if (!EngineHost.isInstalled) return null
        val md5 = MD5Utils.md5Encode16(bookUrl)
        // A blank hash means no path can be built, so callers get null and skip their work.
        if (md5.isBlank()) return null
        return File(EngineHost.appContext.filesDir, "$CACHE_DIR/$md5")
    }

    private fun chapterFile(book: Book, chapter: BookChapter): File? {
        val dir = bookCacheDir(book.bookUrl) ?: return null
        val chapterMd5 = MD5Utils.md5Encode16(chapter.url)
        if (chapterMd5.isBlank()) return null
        return File(dir, "$chapterMd5.txt")
    }

    private fun indexCachedDir(dir: File): CachedBookIndex? {
        val metaFile = File(dir, "book.json")
        val tocFile = File(dir, "toc.json")
        // A folder with neither metadata nor TOC is not treated as a book.
        if (!metaFile.isFile && !tocFile.isFile) return null

        val meta = runCatching {
            if (metaFile.isFile) JSONObject(metaFile.readText(StandardCharsets.UTF_8)) else null
        }.getOrNull()
        // When book.json is absent, unreadable or lacks bookUrl, the first TOC entry's bookUrl is
        // tried instead.
        var bookUrl = meta?.optString("bookUrl") ?: ""
        if (bookUrl.isBlank()) {
            bookUrl = runCatching {
                val arr = JSONArray(tocFile.readText(StandardCharsets.UTF_8))
                if (arr.length() == 0) "" else arr.getJSONObject(0).optString("bookUrl")
            }.getOrDefault("")
        }
        if (bookUrl.isBlank()) return null

        val chapters = loadTocFromFile(tocFile, bookUrl).orEmpty()
        val book = Book(bookUrl = bookUrl)
        val cached = if (chapters.isNotEmpty()) {
            cachedChapterCount(book, chapters)
        } else {
            // Without a usable TOC, every .txt file is counted, with no content validity check.
            dir.listFiles()?.count { it.isFile && it.extension == "txt" } ?: 0
        }
        if (cached <= 0) return null
        // A book without readable metadata is never listed, so the TOC fallback for bookUrl
        // matters only when book.json exists but its bookUrl is blank.
        if (meta == null) return null

        val tocUrl = meta.optString("tocUrl")
        val origin = meta.optString("origin")
        val originName = meta.optString("originName")
        val name = meta.optString("name").ifBlank { bookUrl }
        val author = meta.optString("author")
        val intro = meta.optString("intro")
        // Example: an empty TOC with 5 .txt files gives a total of 5; 120 TOC entries with 30
        // cached gives 120.
        val total = chapters.size.coerceAtLeast(cached)
        // Falls back to the folder's modification time when metadata has no updatedAt.
        val updatedAt = meta.optLong("updatedAt", dir.lastModified())

        return CachedBookIndex(
            bookUrl = bookUrl,
            tocUrl = tocUrl,
            origin = origin,
            originName = originName,
            name = name,
            author = author,
            intro = intro,
            chapterTotal = total,
            chapterCached = cached,
            updatedAt = updatedAt
        )
    }

    private fun loadTocFromFile(file: File, fallbackBookUrl: String): List<BookChapter>? {
        if (!file.isFile || file.length() == 0L) return null
        // Any parse error, including a non-object entry, discards the whole list, and an empty
        // array also yields null.
        return runCatching {
            val arr = JSONArray(file.readText(StandardCharsets.UTF_8))
            buildList {
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    add(
                        BookChapter(
                            url = obj.optString("url"),
                            title = obj.optString("title"),
                            index = obj.optInt("index", i),
                            isVolume = obj.optBoolean("isVolume", false),
                            bookUrl = obj.optString("bookUrl", fallbackBookUrl)
                        )
                    )
                }
            }
        }.getOrNull()?.takeIf { it.isNotEmpty() }
    }

    /** 过滤缓存中的错误提示文本，不把它们当作正文 */
    private fun isValidCachedContent(text: String, chapter: BookChapter): Boolean {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return false
        // Volume headers are accepted with any non-blank text.
        if (chapter.isVolume) return true
        if (trimmed in INVALID_CACHED_EXACT) return false
        // Short single-line text without Chinese sentence punctuation is treated as a possible
        // error notice. Example: "加载失败了" has 5 characters and contains "失败", so it is rejected,
        // while a longer sentence containing "失败" is kept.
        if (trimmed.length <= 12 &&
            !trimmed.contains('\n') && !trimmed.contains('。') &&
            !trimmed.contains('！') && !trimmed.contains('？')
        ) {
            if (trimmed.contains("未知") || trimmed.contains("错误") ||
                trimmed.contains("失败") || trimmed.contains("封禁")
            ) return false
        }
        return true
    }

    /**
     * Resolved relative to the app's filesDir and shared by every book folder.
     */
    private const val CACHE_DIR = "novel/chapter_cache"

    private val INVALID_CACHED_EXACT = setOf("未知位置", "内容为空", "加载失败", "请填写密钥")
}
