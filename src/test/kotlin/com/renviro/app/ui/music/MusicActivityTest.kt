/*
 * Opens MusicActivity against a MusicStandInServer holding three chart songs and one playlist,
 * plus MusicDatabase rows written before the activity starts. It checks what the Discover, Library
 * and Playlists tabs list, and how the heart, more, download and long-press actions change the
 * database and viewModel.uiState. start() resets DiscoverCache.snapshot, every table and
 * MusicSearchSession.results, all of which outlive any one activity. stop() destroys each opened
 * activity, then stops the server. Lists are read through titles(), which lays a RecyclerView out
 * so its rows are bound.
 */
package com.renviro.app.ui.music

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.data.music.MusicDatabase
import com.renviro.app.data.music.MusicFavoriteEntity
import com.renviro.app.data.music.MusicPlaylistEntity
import com.renviro.app.data.music.MusicPlaylistItemEntity
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.DiscoverCache
import unnamed.MusicSearchSession

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicActivityTest {
    private lateinit var server: MusicStandInServer

    @Before
    fun start() {
        // Without this, the activity could show a snapshot kept by an earlier test instead of
        // loading this server's chart.
        DiscoverCache.snapshot = null
        // Room refuses clearAllTables on the main thread, so it runs on Dispatchers.IO.
        runBlocking(Dispatchers.IO) { MusicDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }
        MusicSearchSession.results = emptyList()
        // Song ids 1, 2 and 3 are Morning, Evening and Night. The one playlist, Road trip, holds
        // Morning and Night.
        server = MusicStandInServer(
            listOf(
                MusicStandInServer.song("1", "Morning", "Ann、Bo", "First"),
                MusicStandInServer.song("2", "Evening", "Ann", "First"),
                MusicStandInServer.song("3", "Night", "Cy", "Second"),
            ),
            listOf(MusicStandInServer.playlist("p1", "Road trip", "Morning", "Night")),
        )
        server.install(RuntimeEnvironment.getApplication())
    }

    private val activities = ArrayList<org.robolectric.android.controller.ActivityController<MusicActivity>>()

    /**
     * Each controller is recorded before setup, so stop() reaches it even if setup fails.
     */
    private fun open(): MusicActivity =
        Robolectric.buildActivity(MusicActivity::class.java).also { activities.add(it) }.setup().get()

    @After
    fun stop() {
        activities.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    private fun titles(list: RecyclerView, id: Int): List<String> {
        // measure(0, 0) passes UNSPECIFIED for both sides. The 1000 by 5000 layout then binds the
        // rows, and only laid-out children are read, in screen order.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    @Test
    fun opensWithDiscoverSongsArtistsAndPlaylistsFromTheChart() {
        val activity = open()
        val tracks = activity.findViewById<RecyclerView>(R.id.track_list)
        // The wait covers both lists, so neither assertion below runs against an empty adapter.
        waitFor { tracks.adapter!!.itemCount == 3 && activity.discoverTrackAdapter.playlists.itemCount == 1 }
        assertEquals(listOf("Morning", "Evening", "Night"), titles(tracks, R.id.text_track_title))
        // Ann appears on two songs but is expected only once; the chips hold Ann and Cy.
        assertEquals("Ann · Cy", chips(activity.findViewById(R.id.tag_chips)))
        val playlists = activity.findViewById<RecyclerView>(R.id.discover_playlist_list)
        assertEquals(listOf("Road trip"), titles(playlists, R.id.text_playlist_title))
        // The loaded lists are kept as the snapshot shown first next time.
        assertEquals(3, DiscoverCache.snapshot?.tracks?.size)
    }

    @Test
    fun libraryTabListsTheFavoritesStoredInTheDatabase() {
        val db = MusicDatabase.getInstance(RuntimeEnvironment.getApplication())
        runBlocking {
            // The key kw_9 pairs the source kw with the id 9 found in the payload.
            db.favoriteDao().insert(
                MusicFavoriteEntity(
                    "kw_9", "kw", "9", "Stored song", "Dee", "Al", null, null, null, null, null,
                    """{"name":"Stored song","singer":"Dee","source":"kw","songmid":"9","albumName":"Al"}""", 1,
                )
            )
        }
        val activity = open()
        // Switching to the Library tab shows the favorites list that reads this row.
        activity.findViewById<android.view.View>(R.id.tab_library).performClick()
        val tracks = activity.findViewById<RecyclerView>(R.id.music_favorites_list)
        waitFor { tracks.adapter!!.itemCount == 1 }
        assertEquals(listOf("Stored song"), titles(tracks, R.id.text_track_title))
        assertTrue(activity.viewModel.uiState.value.favoriteKeys.contains("kw_9"))
    }

    @Test
    fun playlistOpensItsTracksWithSyncStatesAndLongPressDeletesIt() {
        val db = MusicDatabase.getInstance(RuntimeEnvironment.getApplication())
        val id = runBlocking {
            // The description is stored with spaces around it and is expected trimmed to "for the
            // road" below.
            val id = db.playlistDao().insert(MusicPlaylistEntity(0, "Mix", "  for the road ", null, 1, null, null, null))
            // Second is inserted first but carries 1 where First has 0, so the detail list shows
            // First, then Second. Second has no sync state; First has r1 and "synced".
            db.playlistItemDao().insert(MusicPlaylistItemEntity(id, "kw_2", "kw", "2", "Second", "S", """{"name":"Second","source":"kw","songmid":"2"}""", 1, null, null))
            db.playlistItemDao().insert(MusicPlaylistItemEntity(id, "kw_1", "kw", "1", "First", "S", """{"name":"First","source":"kw","songmid":"1"}""", 0, "r1", "synced"))
            id
        }
        val activity = open()
        activity.findViewById<android.view.View>(R.id.tab_playlists).performClick()
        val playlists = activity.findViewById<RecyclerView>(R.id.playlist_list)
        waitFor { activity.myPlaylistsAdapter.itemCount == 1 }
        // Called only to lay out the list, so getChildAt(0) is the bound playlist row.
        titles(playlists, R.id.text_playlist_title)
        playlists.getChildAt(0).performClick()
        val tracks = activity.findViewById<RecyclerView>(R.id.detail_track_list)
        waitFor { tracks.adapter!!.itemCount == 2 }
        assertEquals(listOf("First", "Second"), titles(tracks, R.id.text_track_title))
        val state = activity.viewModel.uiState.value
        assertEquals("Mix", state.detailTitle)
        assertEquals("for the road", state.detailDescription)
        // A null sync state is reported as local_only.
        assertEquals(mapOf("kw_1" to "synced", "kw_2" to "local_only"), state.detailExtras)

        // Tapping the tab again goes from the detail back to the playlist list, which is laid out
        // again before the long press.
        activity.findViewById<android.view.View>(R.id.tab_playlists).performClick()
        waitFor { activity.myPlaylistsAdapter.itemCount == 1 }
        titles(playlists, R.id.text_playlist_title)
        playlists.getChildAt(0).performLongClick()
        // Waits until the playlist row is gone from the database, then reopens the tab to reload
        // the list.
        waitFor { runBlocking { db.playlistDao().getById(id) } == null }
        activity.findViewById<android.view.View>(R.id.tab_playlists).performClick()
        waitFor { activity.myPlaylistsAdapter.itemCount == 0 }
        assertEquals(0, activity.myPlaylistsAdapter.itemCount)
        // The playlist's items are deleted along with it.
        assertEquals(0, runBlocking { db.playlistItemDao().count(id) })
    }

    @Test
    fun theHeartOfASongTogglesItAsAFavorite() {
        val db = MusicDatabase.getInstance(RuntimeEnvironment.getApplication())
        val activity = open()
        val tracks = activity.findViewById<RecyclerView>(R.id.track_list)
        waitFor { tracks.adapter!!.itemCount == 3 }
        fun heart() {
            titles(tracks, R.id.text_track_title)
            // Row 2 is the third chart song, Night, whose favorite key is asserted as kw_3.
            tracks.getChildAt(2).findViewById<android.view.View>(R.id.button_track_favorite).performClick()
        }
        heart()
        waitFor { activity.viewModel.uiState.value.favoriteKeys.contains("kw_3") }
        assertEquals(listOf("Night"), runBlocking { db.favoriteDao().getAll() }.map { it.name })
        assertEquals(listOf("Night"), activity.viewModel.uiState.value.favorites.map { it.name })
        // A second tap on the same heart removes the favorite from both the database and
        // favoriteKeys.
        heart()
        waitFor { activity.viewModel.uiState.value.favoriteKeys.isEmpty() }
        assertEquals(0, runBlocking { db.favoriteDao().getAll() }.size)
    }

    @Test
    fun aPlayedSongsMoreMenuAddsItToAPlaylistOnce() {
        val db = MusicDatabase.getInstance(RuntimeEnvironment.getApplication())
        val id = runBlocking { db.playlistDao().insert(MusicPlaylistEntity(0, "Mix", "", null, 1, null, null, null)) }
        runBlocking {
            // Row 1 below is Evening, so the history lists Dawn, with 2 in its last field, above
            // Evening, with 1.
            db.historyDao().upsert(com.renviro.app.data.music.MusicHistoryEntity("kw_9", "kw", "9", "Dawn", "Dee", "Al", null, null, null, null, null,
                """{"name":"Dawn","singer":"Dee","source":"kw","songmid":"9","albumName":"Al"}""", 2))
            db.historyDao().upsert(com.renviro.app.data.music.MusicHistoryEntity("kw_2", "kw", "2", "Evening", "Ann", "First", null, null, null, null, null,
                """{"name":"Evening","singer":"Ann","source":"kw","songmid":"2","albumName":"First"}""", 1))
        }
        val activity = open()
        activity.findViewById<android.view.View>(R.id.tab_library).performClick()
        // The play history (the Library's second list) has the "more" menu.
        val tracks = activity.findViewById<RecyclerView>(R.id.music_history_list)
        waitFor { tracks.adapter!!.itemCount == 2 && activity.viewModel.uiState.value.playlists.size == 1 }
        // The same song is added twice. Both times the toast says Added to Mix, yet the playlist
        // keeps one Evening and a trackCount of 1.
        repeat(2) {
            // Clearing the toast first lets the wait below see only the toast from this pass.
            org.robolectric.shadows.ShadowToast.reset()
            titles(tracks, R.id.text_track_title)
            tracks.getChildAt(1).findViewById<android.view.View>(R.id.button_track_more).performClick()
            val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
            assertEquals("Mix", popup.menu.getItem(0).title.toString())
            // The shadow's listener is invoked directly with the first item, which is the Mix
            // playlist.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
            waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Added to Mix", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        }
        assertEquals(listOf("Evening"), runBlocking { db.playlistItemDao().getItems(id) }.map { it.name })
        assertEquals(1, activity.viewModel.uiState.value.playlists.single().trackCount)
    }

    @Test
    fun aSongsDownloadButtonKeepsItsPlayedFileAndTakesItBackAndASongNeverPlayedFails() {
        val app = RuntimeEnvironment.getApplication()
        val db = MusicDatabase.getInstance(app)
        // "Night" (kw_3) was played, so its audio sits in the cache; "Evening" was not.
        java.io.File(unnamed.MusicCache.cacheDir(app), "kw_3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        val activity = open()
        val tracks = activity.findViewById<RecyclerView>(R.id.track_list)
        waitFor { tracks.adapter!!.itemCount == 3 }
        // Clears any earlier toast, taps the given row's download button, and returns the first
        // toast that differs from the download-started text.
        fun download(row: Int): String {
            org.robolectric.shadows.ShadowToast.reset()
            titles(tracks, R.id.text_track_title)
            tracks.getChildAt(row).findViewById<android.view.View>(R.id.button_track_download).performClick()
            val started = activity.getString(R.string.music_download_started)
            waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast().let { it != null && it != started } }
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
        }
        assertEquals(activity.getString(R.string.music_download_done), download(2))
        val saved = runBlocking { db.downloadDao().getAll() }.single()
        // The saved download holds the 64 bytes of the cached file.
        assertEquals(64L, java.io.File(saved.localPath).length())
        assertTrue(activity.viewModel.uiState.value.downloadedKeys.contains("kw_3"))
        // A second tap on the same button deletes both the download row and its file.
        assertEquals(activity.getString(R.string.music_download_removed), download(2))
        assertEquals(0, runBlocking { db.downloadDao().getAll() }.size)
        assertTrue(!java.io.File(saved.localPath).exists())
        // No source script resolves its address here.
        assertTrue(download(1).startsWith(activity.getString(R.string.music_download_failed, "")))
        // A failed download leaves nothing behind in the queue.
        assertTrue(activity.viewModel.uiState.value.downloadQueue.isEmpty())
    }
}
