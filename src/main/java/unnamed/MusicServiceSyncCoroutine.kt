package unnamed

import com.renviro.app.ui.music.MusicPlaybackService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Syncs the request in the background, then posts the service task and starts playback. */
suspend fun musicServiceSyncPlay(service: MusicPlaybackService, request: FavoriteSong) {
    // The sync finishes on the IO dispatcher before the service task is posted and playback
    // starts.
    withContext(Dispatchers.IO) {
        musicSearchCoroutine(0, service, request)
    }
    val task = ServiceTask(service, 5)
    service.runOnMainThread(task)
    service.playCurrentTrack(true)
}

/** Syncs the request in the background without starting playback. */
suspend fun musicServiceSyncPrepare(service: MusicPlaybackService, request: FavoriteSong) {
    withContext(Dispatchers.IO) {
        musicSearchCoroutine(0, service, request)
    }
}
