/*
 * Loads a book from a source, picks a starting chapter by matching a keyword against chapter
 * titles, saves the book's reading state, and returns the chapters along with lists read back from
 * the repository. It fetches the book info and full chapter list through NovelEngine. The chosen
 * index and the resolved progress then decide which of three write paths runs, based on fromShelf
 * and whether a shelf entry exists. All writes finish before the repository lists are read.
 */
package unnamed

import androidx.room.withTransaction
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.novel.NovelEngine
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class ChapterMatchLoader(
    viewModel: NovelReaderViewModel,
    bookSource: BookSource,
    searchBook: SearchBook,
    keyword: String,
    fromShelf: Boolean,
    originalBook: Book,
    usePreset: Boolean,
    presetProgress: Float
) {
    private val viewModel = viewModel
    private val bookSource = bookSource
    private val searchBook = searchBook
    private val keyword = keyword
    private val fromShelf = fromShelf
    private val originalBook = originalBook
    private val usePreset = usePreset
    private val presetProgress = presetProgress


    suspend fun load(
        scope: CoroutineScope
    ): ChapterLoadResult? {
        val repo = viewModel.chapterCache
        // 1. 获取完整书籍信息
        val fullBook = NovelEngine.getBookInfo(bookSource, searchBook.toBook())
        // 2. 拉取全量章节，失败时按空列表处理
        val chapters = runCatching { NovelEngine.getChapterList(bookSource, fullBook) }.getOrDefault(emptyList())
        // Only the chapter fetch is wrapped, so a failure there and an empty source both return
        // null before any write, while an exception from getBookInfo propagates.
        if (chapters.isEmpty()) return null
        // 3. 确认协程仍处于活动状态，然后匹配章节
        scope.ensureActive()
        val chapterTitles = chapters.map(BookChapter::title)
        // 依次尝试：标题完全相同、标题包含关键词（取最短）、关键词包含标题（取最长）
        val matchedIndex = when {
            keyword.isBlank() || chapterTitles.isEmpty() -> -1
            else -> chapterTitles.indexOfFirst { it.trim() == keyword.trim() }.takeIf { it >= 0 }
                ?: chapterTitles.withIndex()
                    .filter { keyword.trim() in it.value.trim() }
                    .minByOrNull { it.value.trim().trim().length }?.index
                ?: chapterTitles.withIndex()
                    .map { it.index to it.value.trim() }
                    .filter { it.second.length >= 2 && keyword.trim().contains(it.second) }
                    .maxByOrNull { it.second.length }?.first
                ?: -1
        }
        // A miss still opens chapter 0, but matchedIndex stays -1 so progress below is forced to
        // 0.
        val chapterIndex = if (matchedIndex >= 0) matchedIndex else 0
        val chapterTitle = chapters.getOrNull(chapterIndex)?.title.orEmpty()
        // Saves are keyed by the original book's url and origin, not fullBook's.
        val resolvedBookUrl = originalBook.bookUrl
        val resolvedOrigin = originalBook.origin
        val existingEntity = if (fromShelf) repo.getShelfEntry(resolvedBookUrl, resolvedOrigin) else null
        // No match overrides the preset, and the preset overrides the stored scrollOffset.
        val resolvedProgress = when {
            matchedIndex < 0 -> 0f
            usePreset -> presetProgress
            existingEntity != null -> existingEntity.scrollOffset
            else -> 0f
        }
        // 4. 写库
        if (!fromShelf) {
            // 非书架来源也要写库
            (repo.database as NovelDatabase).withTransaction {
                novelBookSave(repo, resolvedBookUrl, resolvedOrigin, fullBook, chapterIndex, chapterTitle, resolvedProgress)
            }
        } else if (existingEntity == null) {
            // The shelf add runs outside the transaction and before novelBookSave.
            repo.addToShelf(fullBook, chapterIndex, chapterTitle, resolvedProgress)

            (repo.database as NovelDatabase).withTransaction {
                novelBookSave(repo, resolvedBookUrl, resolvedOrigin, fullBook, chapterIndex, chapterTitle, resolvedProgress)
            }
        } else {
            (repo.database as NovelDatabase).withTransaction(
                NovelShelfUpdateCoroutine(repo, existingEntity, fullBook, chapterIndex, chapterTitle, resolvedProgress)
            )
        }
        // 5. 读取仓库中的列表并组装结果
        val cachedNames = repo.shelfList()
        val chapterKeyMap = repo.history()
        return ChapterLoadResult(fullBook, chapters, chapterIndex, cachedNames, chapterKeyMap)
    }
}
