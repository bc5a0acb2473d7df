/*
 * Toggles a song's download and fetches novel chapters concurrently. downloadMusicTrack first
 * looks up an existing download. If one is found, it deletes it and stops. Otherwise it puts the
 * cache key in the UI state's download queue while downloadSong runs on IO, then takes the key out
 * and saves or reports the outcome. downloadAllChapters starts one async job per chapter in the
 * given scope and gathers every result.
 */
package unnamed

import com.renviro.app.data.music.MusicDownloadEntity
import com.renviro.browser.R
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

internal suspend fun downloadMusicTrack(
    viewModel: MusicSearchViewModel,
    onMessage: (String) -> Unit,
    song: FavoriteSong,
    cacheKey: String
) {
    val context = viewModel.context

    // update applies the copy atomically to the state flow. The key goes in before the download
    // and comes out once a Result is back, whether that Result is a success or a failure.
    fun setQueued(queued: Boolean) {
        viewModel.uiStateFlow.update { state ->
            if (queued) {
                state.copy(downloadQueue = state.downloadQueue + cacheKey)
            } else {
                state.copy(downloadQueue = state.downloadQueue - cacheKey)
            }
        }
    }

    val existing: MusicDownloadEntity? = withContext(Dispatchers.IO) {
        viewModel.findDownload(song)
    }
    if (existing != null) {
        // Already downloaded: toggle it off
        withContext(Dispatchers.IO) {
            viewModel.deleteDownload(song, existing)
        }
        viewModel.refreshDownloads()
        onMessage(context.getString(R.string.music_download_removed))
        return
    }
    setQueued(true)
    onMessage(context.getString(R.string.music_download_started))
    val result = withContext(Dispatchers.IO) {
        viewModel.downloadSong(song)
    }
    setQueued(false)
    result.onSuccess {
        withContext(Dispatchers.IO) {
            viewModel.saveDownload(song)
        }
        viewModel.refreshDownloads()
        onMessage(viewModel.context.getString(R.string.music_download_done))
    }.onFailure { error ->
        val reason = error.message?.takeIf { !it.isBlank() }
            ?: context.getString(R.string.music_play_error_generic)
        onMessage(context.getString(R.string.music_download_failed, reason))
    }
}

internal suspend fun downloadAllChapters(
    scope: CoroutineScope,
    chapters: List<BookChapter>,
    book: Book,
    downloadDir: Semaphore,
    completedCount: AtomicInteger,
    sourceDir: NovelReaderViewModel,
    source: BookSource,
    onProgress: Int
): List<Any> {
    // Every job shares the same Semaphore downloadDir and completedCount counter, and also gets
    // its own listIndex. awaitAll returns the results in chapter order and fails if any job fails.
    val jobs = chapters.mapIndexed { listIndex, bookChapter ->
        scope.async {
            downloadSingleChapter(
                book,
                bookChapter,
                downloadDir,
                completedCount,
                sourceDir,
                source,
                chapters,
                listIndex,
                onProgress
            )
        }
    }
    return jobs.awaitAll()
}
