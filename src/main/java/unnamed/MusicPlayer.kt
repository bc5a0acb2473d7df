package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The app's one music player; its state is what the music screen follows. */
class MusicPlayer private constructor() {
    private val stateFlow = MutableStateFlow(PlayerState())
    val state: StateFlow<PlayerState> = stateFlow.asStateFlow()

    companion object {
        @JvmStatic
        val instance: MusicPlayer by lazy { MusicPlayer() }
    }
}

/** Player state: the play queue. */
data class PlayerState(
    val queue: List<FavoriteSong> = emptyList(),
)
