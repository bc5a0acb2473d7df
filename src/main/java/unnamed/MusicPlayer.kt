package unnamed

import android.content.Context
import android.content.Intent
import com.renviro.app.ui.music.MusicPlaybackService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The app's one music player: the play queue and what is playing, followed by the music screen.
 * MusicPlaybackService does the playing and reports back here.
 */
class MusicPlayer private constructor() {
    private val stateFlow = MutableStateFlow(PlayerState())
    val state: StateFlow<PlayerState> = stateFlow.asStateFlow()

    var context: Context? = null
        private set

    /** The running playback service, while there is one. */
    var service: MusicPlaybackService? = null

    fun bind(context: Context) {
        this.context = context.applicationContext
    }

    /** Plays [queue] from [index] in the playback service. */
    fun play(context: Context, queue: List<FavoriteSong>, index: Int) {
        bind(context)
        stateFlow.update {
            it.copy(queue = queue, index = index, song = queue.getOrNull(index), playing = false, loading = true,
                position = 0, duration = 0, errorMessage = null)
        }
        val running = service
        if (running != null) {
            running.playQueue(queue, index)
        } else {
            context.startService(Intent(context, MusicPlaybackService::class.java).setAction(MusicPlaybackService.ACTION_PLAY))
        }
    }

    /** The song goes on from [position] (ms). */
    fun seekTo(position: Long) {
        service?.seekTo(position)
    }

    fun togglePlayPause() {
        service?.togglePlayPause()
    }

    fun next() {
        service?.skip(1)
    }

    fun previous() {
        service?.skip(-1)
    }

    internal fun update(change: (PlayerState) -> PlayerState) {
        stateFlow.update(change)
    }

    companion object {
        @JvmStatic
        val instance: MusicPlayer by lazy { MusicPlayer() }
    }
}

/** Player state: the queue, the song at [index], and how its playback goes. */
data class PlayerState(
    val queue: List<FavoriteSong> = emptyList(),
    val index: Int = -1,
    @JvmField val song: FavoriteSong? = null,
    @JvmField val playing: Boolean = false,
    @JvmField val loading: Boolean = false,
    @JvmField val position: Long = 0,
    @JvmField val duration: Long = 0,
    @JvmField val errorMessage: String? = null,
    /** The song's address is found and its audio is loading (while [loading]). */
    @JvmField val buffering: Boolean = false,
)
