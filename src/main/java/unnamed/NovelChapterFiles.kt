package unnamed

import android.content.Context
import io.legado.app.utils.MD5Utils
import java.io.File
import java.nio.charset.Charset

/** Splits chapter text into its paragraphs: one a line, trimmed, blank lines dropped. */
object ChapterTextSplitter {
    @JvmStatic
    fun split(content: String): List<String> = content.lines().map { it.trim() }.filter { it.isNotEmpty() }
}

/** The root of the novel chapter cache (BookHelp's folder under filesDir). */
class ChapterCacheDir(context: Context) {
    val root: File = File(context.filesDir, "novel/chapter_cache")
}

/** A book's folder name in the chapter cache: the 16-character MD5 of its url (null for a blank one). */
object BookFolderNames {
    @JvmStatic
    fun of(bookUrl: String): String? = MD5Utils.md5Encode16(bookUrl).takeIf { it.isNotBlank() }
}

object FileUtils {
    @JvmStatic
    fun readText(file: File, charset: Charset): String = file.readText(charset)
}

/** The saved scroll progress of a chapter (the shelf's, on the chapter it was saved on; else 0). */
suspend fun NovelReaderViewModel.getReadProgress(book: io.legado.app.data.entities.Book, chapterIndex: Int): Float =
    loadShelfProgress(book, chapterIndex)
