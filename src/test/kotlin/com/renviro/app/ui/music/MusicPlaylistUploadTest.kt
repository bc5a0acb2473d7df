/*
 * Robolectric tests of uploading a local playlist from its detail screen to a PlaylistBackend run
 * in the test. Setup wipes the music database, resets the ViewModel factory, and stores the
 * backend's baseUrl as "base_urls" in the "api_zones" preferences before ClickSources.applyZones
 * reads them, so the app's playlist API calls go to that backend. playlist(downloaded) seeds three
 * songs and gives the first few a downloaded file, and upload() opens a fresh MusicActivity on
 * that playlist, taps Upload and returns the resulting toast. The tests then compare that toast,
 * the JSON the backend kept and each item's sync state.
 */
package com.renviro.app.ui.music

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.data.music.MusicDatabase
import com.renviro.app.data.music.MusicDownloadEntity
import com.renviro.app.data.music.MusicPlaylistEntity
import com.renviro.app.data.music.MusicPlaylistItemEntity
import com.renviro.browser.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.ClickSources
import unnamed.FavoriteSong
import unnamed.MusicCache
import unnamed.PlaylistBackend
import unnamed.SongKeys

/** A local playlist is uploaded from its detail screen to the playlist API (a PlaylistBackend on 127.0.0.1). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicPlaylistUploadTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = MusicDatabase.getInstance(app)
    /**
     * JUnit builds a new test instance for each test, so every test gets its own backend, closed
     * in stop().
     */
    private val backend = PlaylistBackend()
    /**
     * Every activity built by upload() is kept here so stop() can destroy them all; one test
     * builds two.
     */
    private val activities = ArrayList<org.robolectric.android.controller.ActivityController<MusicActivity>>()

    @Before
    fun start() {
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // commit() writes synchronously, so applyZones on the next line reads the new base URL.
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit().putString("base_urls", backend.baseUrl).commit()
        ClickSources.applyZones(app)
    }

    @After
    fun stop() {
        activities.forEach { it.pause().stop().destroy() }
        backend.close()
    }

    /** A playlist of three songs; [downloaded] of them (from the first) have their file. */
    private fun playlist(downloaded: Int): Long = runBlocking {
        // Inserts the playlist "Mix" through the DAO and keeps the returned id, which the items
        // below are attached to.
        val id = db.playlistDao().insert(MusicPlaylistEntity(0, "Mix", "", null, 1, null, null, null))
        listOf("One", "Two", "Three").forEachIndexed { i, name ->
            val song = FavoriteSong(name, "Ann", "kw", "${i + 1}", "Al", "", "01:30", null)
            // The key from SongKeys.trackKey serves as the item's key, the download row's key and
            // the audio file's name.
            val key = SongKeys.trackKey(song)
            db.playlistItemDao().insert(MusicPlaylistItemEntity(id, key, "kw", song.songmid, name, "Ann", SongKeys.payload(song).toString(), i, null, null))
            // Only the first [downloaded] songs get a file: with 2, "One" and "Two" do and "Three"
            // does not.
            if (i < downloaded) {
                // 32 bytes of 'x', matching the size of 32 recorded in the download row.
                val file = File(MusicCache.downloadDir(app), "$key.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(32) { 'x'.code.toByte() }) }
                db.downloadDao().upsert(MusicDownloadEntity(key, "kw", song.songmid, name, "Ann", "Al", "01:30", null, null, null, null,
                    SongKeys.payload(song).toString(), file.path, 32, 1))
            }
        }
        id
    }

    /** Opens the playlist's detail on the music screen and taps "Upload playlist"; the toast it ends with. */
    private fun upload(): String {
        // Resetting first means the toast returned is the one this upload produced.
        ShadowToast.reset()
        val activity = Robolectric.buildActivity(MusicActivity::class.java).also { activities.add(it) }.setup().get()
        activity.findViewById<android.view.View>(R.id.tab_playlists).performClick()
        val rows = activity.findViewById<RecyclerView>(R.id.playlist_list)
        waitFor { activity.myPlaylistsAdapter.itemCount == 1 }
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 2000)
        rows.getChildAt(0).performClick()
        // Waits until all three tracks are in the detail, so the upload runs on the whole
        // playlist.
        waitFor { activity.viewModel.uiState.value.detailTracks.size == 3 }
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == activity.getString(R.string.music_playlist_upload) }
        assertEquals(true, item.isVisible)
        (item as androidx.appcompat.view.menu.MenuItemImpl).invoke()
        // Upload finishes on its own time; the first toast that appears is taken as its outcome.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    @Test
    fun uploadSendsTheSongsWithFilesAndMarksThemSynced() {
        val id = playlist(downloaded = 2)
        // With two of three songs downloaded, the partial message is formatted with 2 and 1, and
        // only "One" and "Two" reach the backend.
        assertEquals(app.getString(R.string.music_local_playlist_upload_partial, 2, 1), upload())
        val remote = backend.playlists.values.single()
        assertEquals("Mix", remote.getString("title"))
        val tracks = remote.getJSONArray("tracks")
        assertEquals(listOf("One", "Two"), (0 until tracks.length()).map { tracks.getJSONObject(it).getString("title") })
        val items = runBlocking { db.playlistItemDao().getItems(id) }
        // Sent songs are marked "synced"; "Three", which had no file, keeps a null state.
        assertEquals(listOf("synced", "synced", null), items.map { it.itemSyncState })
        // The backend's playlistId is saved as the local playlist's remotePlaylistId.
        assertEquals(remote.getString("playlistId"), runBlocking { db.playlistDao().getById(id) }!!.remotePlaylistId)
    }

    @Test
    fun aFailedUploadOrNoFilesSaySoAndNothingIsMarked() {
        val id = playlist(downloaded = 1)
        // With the backend down, the upload fails and no item state changes.
        backend.down = true
        assertEquals(app.getString(R.string.music_local_playlist_upload_failed), upload())
        assertEquals(listOf(null, null, null), runBlocking { db.playlistItemDao().getItems(id) }.map { it.itemSyncState })
        // Wiping the tables keeps exactly one playlist for the second upload, since upload() waits
        // for an item count of 1.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        playlist(downloaded = 0)
        backend.down = false
        assertEquals(app.getString(R.string.music_local_playlist_upload_no_files), upload())
        // With no downloaded files, the no-files toast is shown and nothing is sent to the
        // backend.
        assertEquals(0, backend.playlists.size)
    }
}
