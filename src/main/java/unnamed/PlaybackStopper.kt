/*
 * Runs one service action chosen by index: 2 and all other values replay the current track with
 * opposite flags, while 6 may shut down.
 */
package unnamed

import com.renviro.app.ui.music.MusicPlaybackService
import kotlinx.coroutines.delay

class PlaybackStopper(
    private val index: Int,
    private val service: MusicPlaybackService
) {
    suspend fun run() {
        when (index) {
            2 -> {
                service.playCurrentTrack(true)
            }
            6 -> {
                // After 90 seconds, the service shuts down only if playback is inactive, and it
                // skips stopSelf while a client is bound.
                delay(90_000L)
                if (!service.isPlaybackActive()) {
                    service.hideForegroundNotification()
                    if (!service.isBound) {
                        service.stopSelf()
                    }
                }
            }
            else -> {
                service.playCurrentTrack(false)
            }
        }
    }
}
