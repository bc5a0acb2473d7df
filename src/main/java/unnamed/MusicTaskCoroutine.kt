/*
 * Suspend helpers for range updates, delayed finalizing, lyric loading and awaiting an async task
 * with a timeout. loadLyricsFor reads lyrics on the IO dispatcher and drops them if the current
 * track changed meanwhile. Otherwise it realigns them to the playback position, fills the adapter
 * and scrolls.
 */
package unnamed

import android.util.Log
import android.view.View
import com.renviro.app.ui.music.MusicActivity
import com.renviro.browser.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/** 按给定区间与时长派发一次范围更新 */
suspend fun dispatchTimedRange(handler: TimedRangeHandler, durationMs: Long, span: TimeSpan) {
    dispatchUpdate(handler.target, false, true, RangeUpdate(span.start, span.end, durationMs))
}

/** 延迟指定毫秒后完成收尾 */
suspend fun CoroutineScope.finalizeAfter(delayMs: Long, finalizer: PendingFinalizer) {
    Log.d("CXCP", "Finalizing $this in $delayMs ms")
    delay(delayMs)
    finalizer.closeAfter(0L)
}

/** 加载曲目歌词并刷新歌词列表 */
suspend fun MusicActivity.loadLyricsFor(track: MusicTrack) {
    val adapter = lyricAdapter
    val requestedPositionMs = playerState.positionMs
    var lines = withContext(Dispatchers.IO) { loadLyrics(track, requestedPositionMs) }
    // The result is discarded if another track became current during loading, so stale lyrics are
    // never shown.
    if (trackKey(track) != currentTrackKey) return
    val positionMs = playerState.positionMs
    // 播放进度与请求时相差较大时，按当前进度重新对齐歌词
    if (positionMs > 0L && (requestedPositionMs <= 0L || Math.abs(positionMs - requestedPositionMs) > 1000L)) {
        lines = LyricTiming.align(lines, playerState.positionMs)
    }
    lyricLines = lines
    if (lines.isEmpty()) {
        lyricBinding?.let {
            it.emptyText.visibility = View.VISIBLE
            it.emptyText.setText(R.string.music_lyric_empty)
        }
        adapter.lines = emptyList()
        adapter.highlightIndex = -1
        adapter.notifyDataSetChanged()
    } else {
        lyricBinding?.let { it.emptyText.visibility = View.GONE }
        currentLyricIndex = -1
        adapter.lines = lines.map { it.text }
        adapter.highlightIndex = -1
        adapter.notifyDataSetChanged()
        // The scroll is posted so that it runs after the list has taken the new lines.
        lyricBinding?.let { it.lyricList.post { scrollToCurrentLyric() } }
    }
}

/** 在 runner 的作用域内异步执行 block，并限定等待时长 */
suspend fun <T> runWithTimeout(runner: TaskRunner, block: suspend () -> T, timeoutMs: Long): T {
    // The deferred belongs to runner.scope, not the caller, so a TimeoutCancellationException from
    // withTimeout stops only the wait and leaves the block running.
    val deferred = runner.scope.async(runner.context) { block() }
    return withTimeout(timeoutMs) { deferred.await() }
}
