/*
 * Loads a chapter's text, records the reading progress for it, and returns the text split into
 * paragraphs paired with that progress value. One path reads the text through BookHelp and returns
 * null with a logged error when it is absent. The other path reads "<index>.txt" from a per-book
 * folder under the chapter cache directory and treats a missing file as empty text. Both paths
 * save progress through the repository. They also save a cached-chapter record, but only when the
 * repository finds a cached book for the url and origin.
 */
package unnamed

import android.content.Context
import com.renviro.browser.R
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp
import java.io.File
import java.nio.charset.StandardCharsets

suspend fun chapterContentLoad(
    viewModel: NovelReaderViewModel,
    book: Book,
    chapterIndex: Int,
    chapter: BookChapter,
): KeyValuePair<List<String>, Float>? {
    val repository = viewModel.repository
    val content = BookHelp.getContent(book, chapter)
    // A missing chapter returns before any progress is saved, so the stored position stays as it
    // was.
    if (content == null) {
        Logger3.error(viewModel.context.getString(R.string.novel_cache_chapter_missing))
        return null
    }
    val progress = viewModel.getReadProgress(book, chapterIndex)
    repository.saveProgress(book, chapterIndex, chapter.title, progress)
    if (repository.findCachedBook(book.bookUrl, book.origin) != null) {
        repository.saveCachedChapter(book, chapterIndex, chapter.title, progress)
    }
    val paragraphs = ChapterTextSplitter.split(content)
    return KeyValuePair(paragraphs, progress)
}

suspend fun chapterContentLoadFromFile(
    viewModel: NovelReaderViewModel,
    chapterIndex: Int,
    book: Book,
    chapter: BookChapter,
): KeyValuePair<List<String>, Float> {
    val repository = viewModel.repository
    val ctx = repository.context as Context
    val cacheDir = ChapterCacheDir(ctx)
    var content: String? = null
    val folder = BookFolderNames.of(book.bookUrl)
    if (folder != null) {
        val file = File(File(cacheDir.root, folder), "${chapterIndex}.txt")
        if (file.isFile) {
            content = FileUtils.readText(file, StandardCharsets.UTF_8)
        }
    }
    // No folder name or no regular file leaves content null. It becomes an empty string, so the
    // caller still gets a progress value and whatever splitting empty text yields.
    if (content == null) {
        content = ""
    }
    val progress = viewModel.getReadProgress(book, chapterIndex)
    repository.saveProgress(book, chapterIndex, chapter.title, progress)
    if (repository.findCachedBook(book.bookUrl, book.origin) != null) {
        repository.saveCachedChapter(book, chapterIndex, chapter.title, progress)
    }
    val paragraphs = ChapterTextSplitter.split(content)
    return KeyValuePair(paragraphs, progress)
}
