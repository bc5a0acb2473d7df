/*
 * Requests playback through MusicPlayer.instance, starts MusicPlaybackService from the intent the
 * player asked for, then checks the player's state flow and MusicActivity's mini player views.
 * Audio files are plain bytes written into MusicCache directories, and ShadowMediaPlayer is given
 * each file's duration and preparation delay. A file with no registered info, as in the
 * dropped-file test, cannot be opened. Because the player is a single instance, clear() empties
 * the database and unsets its service before each test. startRequestedService must come after the
 * call that asked for the service.
 */
package com.renviro.app.ui.music

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.data.music.MusicDatabase
import com.renviro.app.data.music.MusicDownloadEntity
import com.renviro.browser.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.FavoriteSong
import unnamed.MusicCache
import unnamed.MusicPlayer
import unnamed.SongKeys

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicPlaybackServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun clear() {
        runBlocking(Dispatchers.IO) { MusicDatabase.getInstance(app).clearAllTables() }
        // Clears any service left attached to the shared player by an earlier test.
        MusicPlayer.instance.service = null
    }

    /**
     * Polls for up to 30 seconds, idling the main looper every 20 ms. On timeout it simply
     * returns, leaving the next assertion to fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private var service: org.robolectric.android.controller.ServiceController<MusicPlaybackService>? = null

    @org.junit.After
    fun stopService() {
        service?.destroy()
    }

    private fun startRequestedService(): MusicPlaybackService {
        // Takes the started-service intent the player recorded and checks that it targets
        // MusicPlaybackService.
        val intent: Intent = shadowOf(app).nextStartedService
        assertEquals(MusicPlaybackService::class.java.name, intent.component?.className)
        // create() followed by startCommand with flags 0 and start id 1 runs the service as a real
        // start would.
        service = Robolectric.buildService(MusicPlaybackService::class.java, intent).create().startCommand(0, 1)
        return service!!.get()
    }

    @Test
    fun tappingADownloadedSongPlaysItAndTheMiniPlayerFollows() {
        val song = FavoriteSong("Tide", "Ann", "kw", "5", "Sea", "", "03:00", null)
        val file = File(MusicCache.downloadDir(app), "kw_5.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        // The info gives 180000 ms and no preparation delay, matching the duration asserted once
        // playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(180_000, 0))
        runBlocking {
            MusicDatabase.getInstance(app).downloadDao().upsert(
                MusicDownloadEntity("kw_5", "kw", "5", "Tide", "Ann", "Sea", "03:00", null, null, null, null,
                    SongKeys.payload(song).toString(), file.path, 64, 1)
            )
        }
        val activity = Robolectric.buildActivity(MusicActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.tab_downloads).performClick()
        val tracks = activity.findViewById<RecyclerView>(R.id.music_downloads_list)
        waitFor { tracks.adapter!!.itemCount == 1 }
        tracks.measure(0, 0)
        tracks.layout(0, 0, 1000, 2000)
        // The play button of the only downloaded row starts playback and asks for the service.
        tracks.getChildAt(0).findViewById<android.view.View>(R.id.button_track_play).performClick()

        startRequestedService()
        waitFor { MusicPlayer.instance.state.value.playing }
        assertTrue(MusicPlayer.instance.state.value.playing)
        assertEquals(180_000L, MusicPlayer.instance.state.value.duration)
        assertEquals("Tide", activity.findViewById<TextView>(R.id.player_title).text.toString())
        assertEquals("Ann", activity.findViewById<TextView>(R.id.player_subtitle).text.toString())

        // The mini player's play/pause button pauses the current song.
        activity.findViewById<android.view.View>(R.id.player_play_pause).performClick()
        waitFor { !MusicPlayer.instance.state.value.playing }
        assertFalse(MusicPlayer.instance.state.value.playing)
    }

    @Test
    fun aSongWithoutAPlayableFileReportsTheResolveError() {
        // Far has neither a cached nor a downloaded file, so playing it ends with the resolve
        // error and loading cleared.
        val song = FavoriteSong("Far", "Bo", "kw", "6", "", "", null, null)
        MusicPlayer.instance.play(app, listOf(song), 0)
        startRequestedService()
        waitFor { MusicPlayer.instance.state.value.errorMessage != null }
        assertEquals(app.getString(R.string.music_play_error_resolve), MusicPlayer.instance.state.value.errorMessage)
        assertFalse(MusicPlayer.instance.state.value.loading)
    }

    @Test
    fun unpluggingHeadphonesPausesPlayback() {
        playCachedWave(preparingMs = 0)
        startRequestedService()
        waitFor { MusicPlayer.instance.state.value.playing }
        assertTrue(MusicPlayer.instance.state.value.playing)
        // ACTION_AUDIO_BECOMING_NOISY is the broadcast Android sends when headphones are
        // unplugged.
        app.sendBroadcast(Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        waitFor { !MusicPlayer.instance.state.value.playing }
        assertFalse(MusicPlayer.instance.state.value.playing)
    }

    @Test
    fun unpluggingHeadphonesWhileTheSongIsPreparingKeepsItPausedOncePrepared() {
        // Preparing takes one (fake) second, so the song is still loading when the headphones go.
        playCachedWave(preparingMs = 1_000)
        startRequestedService()
        // buffering turns true while the one-second preparation runs, and loading is true as well.
        waitFor { MusicPlayer.instance.state.value.buffering }
        assertTrue(MusicPlayer.instance.state.value.loading)
        app.sendBroadcast(Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        shadowOf(Looper.getMainLooper()).idle()
        // Advancing the looper clock by two seconds passes the one-second preparation, so the song
        // finishes preparing after the unplug.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        waitFor { !MusicPlayer.instance.state.value.loading }
        assertFalse(MusicPlayer.instance.state.value.loading)
        // The 60000 ms duration shows preparation completed, while playing stays false because of
        // the earlier unplug.
        assertEquals(60_000L, MusicPlayer.instance.state.value.duration)
        assertFalse(MusicPlayer.instance.state.value.playing)
    }

    /** Plays a one-minute song from its cached file; the player takes [preparingMs] to prepare it. */
    private fun playCachedWave(preparingMs: Int) {
        val song = FavoriteSong("Wave", "Cy", "kw", "7", "", "", null, null)
        // Cached files are named by the bare key, kw_7 here, with no extension.
        val file = File(MusicCache.cacheDir(app), "kw_7").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(60_000, preparingMs))
        MusicPlayer.instance.play(app, listOf(song), 0)
    }

    /**
     * Writes a download file named by the song's track key plus .mp3, registers ms as its
     * duration, and stores its download row.
     */
    private fun downloaded(song: FavoriteSong, ms: Int) {
        val file = File(MusicCache.downloadDir(app), SongKeys.trackKey(song) + ".mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(ms, 0))
        runBlocking {
            MusicDatabase.getInstance(app).downloadDao().upsert(
                MusicDownloadEntity(SongKeys.trackKey(song), song.source, song.songmid, song.name, song.singer, "", null, null, null, null, null,
                    SongKeys.payload(song).toString(), file.path, 64, 1)
            )
        }
    }

    @Test
    fun tappingThePlayingSongPausesItAndAnotherOneOfTheQueuePlaysFromItsPlace() {
        downloaded(FavoriteSong("One", "Ann", "kw", "11", "", "", null, null), 100_000)
        downloaded(FavoriteSong("Two", "Bo", "kw", "12", "", "", null, null), 200_000)
        val activity = Robolectric.buildActivity(MusicActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.tab_downloads).performClick()
        val tracks = activity.findViewById<RecyclerView>(R.id.music_downloads_list)
        waitFor { tracks.adapter!!.itemCount == 2 }
        // Lays the list out again on each call, taps the play button of the row whose title
        // matches, then idles the main looper.
        fun tap(title: String) {
            tracks.measure(0, 0)
            tracks.layout(0, 0, 1000, 2000)
            (0 until tracks.childCount).map { tracks.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.text_track_title).text.toString() == title }
                .findViewById<android.view.View>(R.id.button_track_play).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        tap("One")
        startRequestedService()
        waitFor { MusicPlayer.instance.state.value.playing }
        // Tapping the playing song pauses it and keeps it as the current song.
        tap("One")
        waitFor { !MusicPlayer.instance.state.value.playing }
        assertEquals("One", MusicPlayer.instance.state.value.song?.name)
        assertFalse(MusicPlayer.instance.state.value.playing)
        // Tapping another song from the same list plays it, with its own 200000 ms duration.
        tap("Two")
        waitFor { MusicPlayer.instance.state.value.playing }
        assertEquals("Two", MusicPlayer.instance.state.value.song?.name)
        assertEquals(200_000L, MusicPlayer.instance.state.value.duration)
        // No new start request is recorded after the first one, which startRequestedService
        // already took.
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun aCachedFileThePlayerCannotOpenIsDroppedAndWithoutAnAddressTheSongFails() {
        val song = FavoriteSong("Bad", "Cy", "kw", "8", "", "", null, null)
        // Eight bytes with no registered media info make a file the player cannot open, and the
        // test expects it deleted.
        val cached = File(MusicCache.cacheDir(app), "kw_8").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(8)) }
        MusicPlayer.instance.play(app, listOf(song), 0)
        startRequestedService()
        waitFor { MusicPlayer.instance.state.value.errorMessage != null }
        // The song is tried again from its address, which no source script gives here.
        assertEquals(app.getString(R.string.music_play_error_resolve), MusicPlayer.instance.state.value.errorMessage)
        assertFalse(cached.exists())
    }

    @Test
    fun playbackFailuresAreToldByTheirCause() {
        // The service is built but not created; it is only passed to CallbackDispatcher below.
        val service = Robolectric.buildService(MusicPlaybackService::class.java).get()
        // Applies a CallbackDispatcher for the error to a state that is both playing and loading,
        // asserts both flags are cleared, and returns the error message.
        fun message(error: Throwable) =
            (unnamed.CallbackDispatcher(service, error, 19).invoke(unnamed.PlayerState(playing = true, loading = true)) as unnamed.PlayerState)
                .also { assertFalse(it.playing || it.loading) }.errorMessage
        // An IOException naming audio http 404 gets the http message with 404 filled in.
        assertEquals(app.getString(R.string.music_play_error_http, 404), message(java.io.IOException("audio http 404")))
        // An IllegalStateException gets the resolve message even though its text ends in audio
        // http 500.
        assertEquals(app.getString(R.string.music_play_error_resolve), message(IllegalStateException("Duration mismatch, audio http 500")))
        // A SocketTimeoutException maps to the timeout message.
        assertEquals(app.getString(R.string.music_play_error_timeout), message(java.net.SocketTimeoutException("read Timeout")))
        // A RuntimeException with no message falls back to the generic text.
        assertEquals(app.getString(R.string.music_play_error_generic), message(RuntimeException()))
    }
}
