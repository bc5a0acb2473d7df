package unnamed

import com.renviro.app.ui.music.MusicPlaybackService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The playback service's play job (CallbackDispatcher kind 13 launches it in the service's scope):
 * kind 4 plays the service's current song.
 */
class PlaybackBlock(
    private val service: MusicPlaybackService,
    private val completion: Continuation<*>?,
    private val kind: Int,
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        if (kind == 4) service.playCurrentTrack(true)
        return Unit
    }
}
