/*
 * Suspend extension functions that clean up a stopped track, load the library state, page through
 * search results and remove books from the shelf. cleanupTrack deletes the temp file and resets
 * removeDownloadOnStop whether or not the download record was removed, then deletes the cached
 * file. loadSearchPage runs the source search on the IO dispatcher and appends only tracks whose
 * platform and song key are new to the passed state's results. It then derives hasMore, stores the
 * results with rememberSearchResults and writes them into uiState. A failed search does not throw;
 * it becomes an error message in uiState.
 */
package unnamed

import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.app.ui.music.MusicPlaybackService
import com.renviro.browser.R
import java.util.LinkedHashSet
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** 清理临时文件，按需删除下载记录，并删除曲目缓存文件 */
suspend fun MusicPlaybackService.cleanupTrack(track: MusicTrack): Boolean? {
    val file = tempFile
    if (file != null && file.isFile) {
        file.delete()
    }
    // tempFile is cleared even when it was missing or not a regular file, so a later call does not
    // retry it.
    tempFile = null
    if (removeDownloadOnStop) {
        // runCatching swallows repository errors, so the flag reset and cache deletion below still
        // run.
        runCatching {
            val repository = MusicRepository(application)
            val download = repository.findDownload(track)
            if (download != null) {
                repository.deleteDownload(download.id)
            }
        }
    }
    removeDownloadOnStop = false
    // Returns null when there is no cached file, otherwise the result of delete().
    return MusicCache.cachedFile(applicationContext, track)?.delete()
}

/** 读取曲库数据及已下载曲目的标识集合，失败时返回 null */
suspend fun MusicSearchViewModel.loadLibraryState(): Pair<Any?, Set<String>>? =
    runCatching {
        // Any failure turns into null, but a CancellationException is rethrown so that cancelling
        // the coroutine still works.
        val library = repository.loadLibrary()
        val downloaded = repository.loadDownloadedTracks()
        Pair(library, downloaded.map { trackKey(it) }.toSet())
    }.onFailure { if (it is CancellationException) throw it }.getOrNull()

/** 在后台搜索一页，合并去重后的结果并更新界面状态 */
suspend fun MusicSearchViewModel.loadSearchPage(
    source: MusicSearchSource,
    query: String,
    page: Int,
    state: MusicSearchUiState
) {
    val result = withContext(Dispatchers.IO) { runCatching { source.search(query, page) } }
    result.onSuccess { pageResult ->
        var results = state.results
        val tracks = pageResult.tracks
        val loadedPage = pageResult.page
        if (tracks.isNotEmpty()) {
            // Seeding the set with the existing keys drops tracks already shown and repeats within
            // this page, because add returns false for a key it has seen.
            val seenKeys = LinkedHashSet<String>()
            for (track in results) {
                seenKeys.add(track.platform + "_" + track.songId)
            }
            val newTracks = ArrayList<MusicTrack>()
            for (track in tracks) {
                if (seenKeys.add(track.platform + "_" + track.songId)) {
                    newTracks.add(track)
                }
            }
            if (newTracks.isNotEmpty()) {
                results = results + newTracks
            }
        }
        // 每页 30 条：优先按总页数判断，其次按总条数，否则看本页是否取满
        val hasMore = when {
            tracks.isEmpty() -> false
            pageResult.pageCount > 0 -> loadedPage < pageResult.pageCount
            // For example, with total 75, page 3 returning 15 tracks gives 90 >= 75 and 15 < 30,
            // so there is no more. Page 2 with 30 tracks gives 60 < 75, so there is more. A page
            // below 1 counts as 1.
            pageResult.total > 0 ->
                !((if (loadedPage < 1) 1 else loadedPage) * 30 >= pageResult.total && tracks.size < 30)
            else -> tracks.size >= 30
        }
        // The larger of the requested and reported page is kept, so a source reporting page 0 for
        // a request of 2 leaves the page at 2.
        val currentPage = if (loadedPage >= page) loadedPage else page
        val merged = results
        rememberSearchResults(source, query, merged, currentPage, hasMore)
        uiState.update {
            it.copy(
                isLoadingMore = false,
                page = currentPage,
                hasMore = hasMore,
                results = merged,
                albumResults = topTokens(merged.map { track -> track.albumName }.filter { album -> album.isNotBlank() }),
                artistResults = topTokens(merged.map { track -> track.singer }),
                errorMessage = null,
                statusText = buildStatusText(merged.size, hasMore, false)
            )
        }
    }
    // A null or blank error message falls back to the generic string. The existing results stay,
    // and hasMore becomes false so no further page is requested.
    result.exceptionOrNull()?.let { error ->
        val message = error.message?.takeIf { !it.isBlank() }
            ?: context.getString(R.string.music_search_failed)
        uiState.update {
            it.copy(
                isLoadingMore = false,
                hasMore = false,
                errorMessage = context.getString(R.string.music_search_failed_detail, message),
                statusText = buildStatusText(it.results.size, false, false)
            )
        }
    }
}

/** 逐本移出书架后重新读取书架 */
suspend fun NovelShelfManager.removeFromShelf(entities: List<NovelShelfEntity>): Any? {
    // Books are removed one at a time; an exception ends the loop and skips the reload.
    for (entity in entities) {
        repository.removeBook(entity.bookId, entity.sourceId)
    }
    return repository.loadShelf()
}
