package unnamed

import com.renviro.app.data.novel.NovelHistoryEntity
import com.renviro.app.data.novel.NovelShelfEntity
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter

/** A book moved onto another source: its chapters, the matched chapter, and the shelf and history after the move. */
data class ChapterLoadResult(
    val book: Book,
    val chapters: List<BookChapter>,
    val chapterIndex: Int,
    val shelf: List<NovelShelfEntity>,
    val history: List<NovelHistoryEntity>,
)
