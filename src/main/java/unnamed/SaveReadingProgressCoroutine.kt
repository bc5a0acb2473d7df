/*
 * Always saves reading progress locally first; the upload to the repository runs only when
 * syncupload is true.
 */
package unnamed

import io.legado.app.data.entities.Book

suspend fun ReaderModel.saveReadingProgress(
        book: Book,
        chapterIndex: Int,
        chapterTitle: String,
        progress: Float,
        syncupload: Boolean
    ) {
        repository.saveProgress(book, chapterIndex, chapterTitle, progress)
        if (!syncupload) return
        repository.uploadProgress(
            bookUrl = book.bookUrl,
            origin = book.origin,
            progress = progress
        )
    }
