package com.renviro.app.ui.music

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.renviro.browser.R
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher
import unnamed.FavoriteSong
import unnamed.MusicBinder
import unnamed.MusicCache
import unnamed.MusicPlayer
import unnamed.PlaybackStopper
import unnamed.PlayerState
import unnamed.RemotePlaylistSync
import unnamed.SongKeys
import unnamed.musicServiceSyncPlay

/**
 * Plays MusicPlayer's queue. The sound goes through android.media.MediaPlayer (the media3 player
 * the rest of the code names is not served). A song plays from its downloaded or cached file, else
 * from the address its source scripts give; without one it reports the resolve error.
 */
class MusicPlaybackService : Service() {
    @JvmField var playlist: List<FavoriteSong> = emptyList()
    @JvmField var currentIndex = 0
    /** Tries of the current song's address since it was picked. */
    @JvmField var retryCount = 0
    /** Failed songs since the last pick. */
    @JvmField var failureCount = 0
    /** The job playing the picked song (CallbackDispatcher kind 13 starts it). */
    @JvmField var playJob: Job? = null
    var loadGeneration = 0
    /** Whether the song being loaded starts once prepared. */
    private var startWhenPrepared = false
    var isBound = false
    var tempFile: File? = null
    var removeDownloadOnStop = false
    private var mediaPlayer: MediaPlayer? = null
    @JvmField val scope = MainScope()
    private var idleStop: Job? = null
    private val player get() = MusicPlayer.instance
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Pauses when the output is about to fall back to the speaker (headphones unplugged). */
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action && isPlaybackActive()) {
                togglePlayPause()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        player.service = this
        player.bind(this)
        registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_PLAY) {
            val state = player.state.value
            playQueue(state.queue, state.index)
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder {
        isBound = true
        return MusicBinder(this)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        isBound = false
        if (!isPlaybackActive()) scheduleIdleStop()
        return false
    }

    override fun onDestroy() {
        unregisterReceiver(noisyReceiver)
        mediaPlayer?.release()
        mediaPlayer = null
        if (player.service === this) player.service = null
        player.update { it.copy(playing = false, loading = false) }
        scope.cancel()
        super.onDestroy()
    }

    fun playQueue(queue: List<FavoriteSong>, index: Int) {
        playlist = queue
        currentIndex = index.coerceIn(0, (queue.size - 1).coerceAtLeast(0))
        retryCount = 0
        playCurrentTrack(true)
    }

    /** Loads the current song; [play] starts it once prepared, else it waits paused. */
    fun playCurrentTrack(play: Boolean) {
        val song = playlist.getOrNull(currentIndex) ?: return
        val generation = ++loadGeneration
        startWhenPrepared = play
        idleStop?.cancel()
        mediaPlayer?.release()
        mediaPlayer = null
        player.update {
            it.copy(queue = playlist, index = currentIndex, song = song, playing = false, loading = true,
                position = 0, duration = 0, errorMessage = null, buffering = false)
        }
        scope.launch {
            val file = resolveAudioFile(song)?.path
                ?: runCatching { MusicCache.resolveAddress(this@MusicPlaybackService, song, retryCount++ > 0) }.getOrNull()
            if (generation != loadGeneration) return@launch
            if (file == null) {
                fail(getString(R.string.music_play_error_resolve))
                return@launch
            }
            val media = MediaPlayer()
            mediaPlayer = media
            media.setOnPreparedListener {
                if (generation != loadGeneration) return@setOnPreparedListener
                val start = startWhenPrepared
                if (start) it.start()
                player.update { state -> state.copy(loading = false, buffering = false, playing = start, duration = it.duration.toLong()) }
                if (start) scope.launch { RemotePlaylistSync(application).saveHistory(song) }
                if (!start) scheduleIdleStop()
            }
            media.setOnCompletionListener { mainHandler.post { skip(1) } }
            media.setOnErrorListener { _, what, extra ->
                failed(song, java.io.IOException("media error $what/$extra"))
                true
            }
            player.update { it.copy(buffering = true) }
            runCatching {
                media.setDataSource(file)
                media.prepareAsync()
            }.onFailure { failed(song, it) }
        }
    }

    /** The song's downloaded file, else its cached file; null when neither is there. */
    suspend fun resolveAudioFile(song: FavoriteSong): File? =
        RemotePlaylistSync(application).getLocalFile(SongKeys.trackKey(song))
            ?: File(MusicCache.cacheDir(this), SongKeys.trackKey(song)).takeIf { it.isFile }

    /** A cached file that does not play is dropped and the song loaded again from its address (musicServiceSyncPlay); else [error] shows. */
    private fun failed(song: FavoriteSong, error: Throwable) {
        if (MusicCache.cachedFile(this, song) != null) {
            scope.launch { musicServiceSyncPlay(this@MusicPlaybackService, song) }
        } else {
            fail(error)
        }
    }

    /** Runs [task] on the main thread. */
    fun runOnMainThread(task: Runnable) {
        mainHandler.post(task)
    }

    /** Playback goes on from [position] (ms). */
    fun seekTo(position: Long) {
        mediaPlayer?.seekTo(position.toInt())
        player.update { it.copy(position = position) }
    }

    /** Where the playing song is (ms). */
    fun currentPosition(): Long = mediaPlayer?.currentPosition?.toLong() ?: player.state.value.position

    fun isPlaybackActive(): Boolean = mediaPlayer?.isPlaying == true || (player.state.value.loading && startWhenPrepared)

    fun togglePlayPause() {
        if (player.state.value.loading) {
            startWhenPrepared = !startWhenPrepared
            return
        }
        val media = mediaPlayer ?: return
        if (media.isPlaying) {
            media.pause()
            player.update { it.copy(playing = false, position = media.currentPosition.toLong()) }
            scheduleIdleStop()
        } else {
            idleStop?.cancel()
            media.start()
            player.update { it.copy(playing = true) }
        }
    }

    /** Moves [step] songs along the queue, wrapping at either end, and plays there. */
    fun skip(step: Int) {
        if (playlist.isEmpty()) return
        currentIndex = ((currentIndex + step) % playlist.size + playlist.size) % playlist.size
        retryCount = 0
        playCurrentTrack(true)
    }

    /** The playing song as [change] makes it (e.g. with a cover found after it started). */
    fun updateNowPlaying(change: (FavoriteSong?) -> FavoriteSong?) {
        player.update { it.copy(song = change(it.song)) }
    }

    /** [song] plays on from [file]; with [keepPosition] from where it was, and only if it was playing. */
    fun applySongFile(song: FavoriteSong, file: File, keepPosition: Boolean) {
        val old = mediaPlayer
        val position = if (keepPosition) old?.currentPosition ?: 0 else 0
        val wasPlaying = old?.isPlaying == true
        old?.release()
        val media = MediaPlayer()
        mediaPlayer = media
        media.setOnPreparedListener {
            it.seekTo(position)
            if (wasPlaying) it.start()
        }
        media.setOnCompletionListener { mainHandler.post { skip(1) } }
        runCatching {
            media.setDataSource(file.path)
            media.prepareAsync()
        }.onFailure { fail(it) }
        player.update { it.copy(song = song) }
    }

    /** The queue shown by the player takes [song]'s new details. */
    fun onSongUpdated(song: FavoriteSong) {
        val key = SongKeys.trackKey(song)
        player.update { state -> state.copy(queue = state.queue.map { if (SongKeys.trackKey(it) == key) song else it }) }
    }

    fun hideForegroundNotification() {
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    private fun scheduleIdleStop() {
        idleStop?.cancel()
        idleStop = scope.launch { PlaybackStopper(6, this@MusicPlaybackService).run() }
    }

    private fun fail(message: String) {
        player.update { it.copy(loading = false, buffering = false, playing = false, errorMessage = message) }
    }

    /** A failed playback: CallbackDispatcher kind 19 turns [error] into the message shown. */
    private fun fail(error: Throwable) {
        player.update { CallbackDispatcher(this, error, 19).invoke(it) as PlayerState }
    }

    companion object {
        const val ACTION_PLAY = "com.renviro.app.music.PLAY"
    }
}
