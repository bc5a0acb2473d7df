/*
 * Fetches favorite, history and downloaded tracks plus download keys in sequence, and returns an
 * all-empty ListsResult on any error other than cancellation.
 */
package unnamed

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

suspend fun loadLists(owner: MusicSearchViewModel): ListsResult {
    return try {
        val service = owner.searchRepository
        val first = service.getFavoriteTracks()
        val second = service.getHistoryTracks()
        val third = service.getDownloadedTracks()
        val fourth = service.getDownloadKeys()
        ListsResult(first, second, third, fourth)
    } catch (e: Throwable) {
        // Cancellation is rethrown so a cancelled caller stops instead of receiving empty lists.
        if (e is CancellationException) throw e
        Log.w("MusicViewModel", "loadLists failed", e)
        ListsResult(emptyList(), emptyList(), emptyList(), emptySet())
    }
}
