/*
 * End-to-end Robolectric tests of the music screen, opened as a user would from MainActivity's
 * menu and fed by a MusicStandInServer holding three songs and one hot playlist, "Road trip".
 * start() resets the app database, the first-run terms, the shared singletons DiscoverCache,
 * MusicSearchSession and MusicPlayer.instance, and the music tables, then installs the server;
 * stop() destroys the playback service and every activity, stops the server and clears the
 * "api_zones" preferences. Because Robolectric only records started activities and services, the
 * helpers build MusicActivity and MusicPlaybackService by hand from the intents recorded. The
 * tests cover discover, search paging, playback and seeking, history, local playlist syncing and
 * downloads.
 */
package com.renviro.app.ui.music

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.acceptFirstRunTerms
import com.renviro.app.data.music.MusicDatabase
import com.renviro.app.freshAppDatabase
import com.renviro.app.launchMain
import com.renviro.app.menu
import com.renviro.app.toast
import com.renviro.app.data.music.MusicDownloadEntity
import com.renviro.app.data.music.MusicPlaylistEntity
import com.renviro.app.data.music.MusicPlaylistItemEntity
import com.renviro.browser.R
import java.io.File
import java.time.Duration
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.DiscoverCache
import unnamed.MusicCache
import unnamed.MusicPlayer
import unnamed.MusicSearchSession
import unnamed.NavigationEvent

/** The music screen's jobs as a user meets them: MainActivity's menu item, then the screen, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MusicScreenJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = MusicDatabase.getInstance(app)
    private lateinit var server: MusicStandInServer
    /**
     * Holds MainActivity, MusicActivity and any settings activity, so teardown reaches all of
     * them.
     */
    private val controllers = ArrayList<ActivityController<*>>()
    /**
     * Set only once a test starts playback; stays null otherwise.
     */
    private var service: ServiceController<MusicPlaybackService>? = null

    @Before
    fun start() {
        freshAppDatabase()
        acceptFirstRunTerms()
        // These singletons live across tests, so they are reset here to keep an earlier test's
        // discover snapshot, search results or service from showing up.
        DiscoverCache.snapshot = null
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        MusicSearchSession.results = emptyList()
        MusicPlayer.instance.service = null
        // Three songs with ids "1" to "3", "Morning" credited to two artists, and one hot playlist
        // "p1" holding "Morning" and "Night".
        server = MusicStandInServer(
            listOf(
                MusicStandInServer.song("1", "Morning", "Ann、Bo", "First"),
                MusicStandInServer.song("2", "Evening", "Ann", "First"),
                MusicStandInServer.song("3", "Night", "Cy", "Second"),
            ),
            listOf(MusicStandInServer.playlist("p1", "Road trip", "Morning", "Night")),
        )
        server.install(app)
    }

    @After
    fun stop() {
        service?.destroy()
        // runCatching keeps one activity that fails to tear down from stopping the others, the
        // server shutdown and the preference cleanup.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
        // One test writes "base_urls" into these preferences; clearing them keeps that address
        // from reaching later tests.
        app.getSharedPreferences("api_zones", 0).edit().clear().commit()
    }

    /** Menu → Music on MainActivity, then the screen it starts. */
    private fun openFromMain(): MusicActivity {
        val main = launchMain().also { controllers.add(it) }.get()
        main.menu(NavigationEvent.MUSIC)
        // The menu item's startActivity is only recorded; MusicActivity is built from that intent
        // so it receives the same extras.
        val intent: Intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(MusicActivity::class.java, intent).also { controllers.add(it) }.setup().get()
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0)
        // Rows exist as children only once laid out, and a height of 5000 fits every row of these
        // short lists.
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.title() = findViewById<TextView>(R.id.text_track_title).text.toString()

    /** Taps the row's play button; the playback service it asks for starts and plays. */
    private fun play(row: View) {
        row.findViewById<View>(R.id.button_track_play).performClick()
        // The screen's startService is only recorded; the service is then built from that intent
        // and given flags 0 and start id 1.
        val intent: Intent = shadowOf(app).nextStartedService
        service = Robolectric.buildService(MusicPlaybackService::class.java, intent).create().startCommand(0, 1)
        // Returns only after the player reports it is playing.
        waitFor { MusicPlayer.instance.state.value.playing }
    }

    /** "Night" (kw_3), whose audio (2 min) sits in the cache, played from discover's songs; their list. */
    private fun playNight(activity: MusicActivity): RecyclerView {
        // A file named after the key "kw_3" in the cache directory; ShadowMediaPlayer reports it
        // as 120_000 ms long with no preparing delay.
        val file = File(MusicCache.cacheDir(app), "kw_3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(120_000, 0))
        val tracks = activity.findViewById<RecyclerView>(R.id.track_list)
        waitFor { tracks.adapter!!.itemCount == 3 }
        // The third discover row is "Night".
        play(rows(tracks)[2])
        return tracks
    }

    /** Types [query] into the search box and taps Search. */
    private fun search(activity: MusicActivity, query: String) {
        activity.findViewById<android.widget.EditText>(R.id.search_input).setText(query)
        activity.findViewById<View>(R.id.search_button).performClick()
    }

    @Test
    fun aSongRowShowsItsFavouriteDownloadAndPlayButtons() {
        val activity = openFromMain()
        val tracks = activity.findViewById<RecyclerView>(R.id.track_list)
        waitFor { tracks.adapter!!.itemCount == 3 }
        val row = rows(tracks)[0]
        for (id in listOf(R.id.button_track_favorite, R.id.button_track_download, R.id.button_track_play)) {
            assertEquals(View.VISIBLE, row.findViewById<View>(id).visibility)
        }
        // The more button is hidden on discover rows; local playlist and history rows show it.
        assertEquals(View.GONE, row.findViewById<View>(R.id.button_track_more).visibility)
    }

    /** Taps discover's hot playlist "Road trip"; its song rows. */
    private fun openHotPlaylist(activity: MusicActivity): List<View> {
        val playlists = activity.findViewById<RecyclerView>(R.id.discover_playlist_list)
        waitFor { activity.discoverTrackAdapter.playlists.itemCount == 1 }
        rows(playlists)[0].performClick()
        val tracks = activity.findViewById<RecyclerView>(R.id.detail_track_list)
        waitFor { activity.viewModel.uiState.value.detailTitle == "Road trip" && tracks.adapter!!.itemCount == 2 }
        return rows(tracks)
    }

    /** A local playlist "Mix" of "First" (uploaded as p1-0) and "Second", uploaded as [remoteId], opened from the Playlists tab. */
    private fun openLocalPlaylist(activity: MusicActivity, remoteId: String?): Long {
        val id = runBlocking {
            // Without a remote id the playlist's sync state is null, and with one it is "draft".
            val id = db.playlistDao().insert(MusicPlaylistEntity(0, "Mix", "", null, 1, remoteId, remoteId?.let { "draft" }, null))
            // "First" carries the remote item id "p1-0" and state "local_only", "Second" carries
            // "gone" and "synced", so a sync has each state to change.
            db.playlistItemDao().insert(MusicPlaylistItemEntity(id, "kw_1", "kw", "1", "First", "S", """{"name":"First","source":"kw","songmid":"1"}""", 0, "p1-0", "local_only"))
            db.playlistItemDao().insert(MusicPlaylistItemEntity(id, "kw_2", "kw", "2", "Second", "S", """{"name":"Second","source":"kw","songmid":"2"}""", 1, "gone", "synced"))
            id
        }
        activity.findViewById<View>(R.id.tab_playlists).performClick()
        waitFor { activity.myPlaylistsAdapter.itemCount == 1 }
        rows(activity.findViewById(R.id.playlist_list))[0].performClick()
        val tracks = activity.findViewById<RecyclerView>(R.id.detail_track_list)
        waitFor { activity.viewModel.uiState.value.selectedPlaylistId == id && tracks.adapter!!.itemCount == 2 }
        return id
    }

    @Test
    fun aHotPlaylistOpensToItsSongsWhichPlayFromTheirSources() {
        val activity = openFromMain()
        val shown = openHotPlaylist(activity)
        assertEquals("Road trip", activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title.toString())
        assertEquals(listOf("Morning", "Night"), shown.map { it.title() })
        // The song's address is the one its manifest gives; nothing was downloaded or cached.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${server.baseUrl}/audio/p1-1.wav"), ShadowMediaPlayer.MediaInfo(1_000, 0))
        play(shown[1])
        assertEquals("Night", MusicPlayer.instance.state.value.song?.name)
    }

    @Test
    fun discoverShowsTopAlbumsAndASearchItsArtistsAndAlbums() {
        val activity = openFromMain()
        val artists = activity.findViewById<com.google.android.material.chip.ChipGroup>(R.id.tag_chips)
        val albums = activity.findViewById<com.google.android.material.chip.ChipGroup>(R.id.filter_chips)
        waitFor { chips(albums).isNotEmpty() }
        assertEquals("First · Second", chips(albums))
        search(activity, "night")
        // After searching "night" only "Night" matches, so the chips narrow to its artist "Cy" and
        // album "Second".
        waitFor { activity.viewModel.uiState.value.results.size == 1 && chips(albums) == "Second" }
        assertEquals("Cy", chips(artists))
        assertEquals("Second", chips(albums))
    }

    @Test
    fun aCachedFileThatWontPlayIsDroppedAndTheSongPlaysFromItsAddress() {
        // A cached file for the same song that makes ShadowMediaPlayer throw an IOException; the
        // player is expected to fall back to the server address and delete the file.
        val cached = File(MusicCache.cacheDir(app), "ipp_p1-1").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(8)) }
        ShadowMediaPlayer.addException(DataSource.toDataSource(cached.path), java.io.IOException("unreadable"))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${server.baseUrl}/audio/p1-1.wav"), ShadowMediaPlayer.MediaInfo(1_000, 0))
        val activity = openFromMain()
        play(openHotPlaylist(activity)[1])
        assertEquals("Night", MusicPlayer.instance.state.value.song?.name)
        assertTrue(!cached.exists())
    }

    @Test
    fun movingTheSeekBarMovesTheSongAndShowsItsTime() {
        val activity = openFromMain()
        playNight(activity)
        val bar = activity.findViewById<android.widget.SeekBar>(R.id.player_seek)
        val time = activity.findViewById<TextView>(R.id.player_time)
        waitFor { bar.isEnabled }
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        // Dragging to 250 on a 120_000 ms song gives 250 / 1000 × 120_000 = 30_000 ms, which is
        // shown as "0:30 / 2:00".
        bar.progress = 250
        listener.onStopTrackingTouch(bar)
        waitFor { time.text.toString() == "0:30 / 2:00" }
        assertEquals("0:30 / 2:00", time.text.toString())
        assertEquals(30_000L, MusicPlayer.instance.state.value.position)
        assertEquals(250, bar.progress)
    }

    @Test
    fun thePlayerBarShowsASongPreparingWithItsButtonsOffThenPlayingWithThemOn() {
        val file = File(MusicCache.cacheDir(app), "kw_3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(120_000, 0))
        val activity = openFromMain()
        val tracks = activity.findViewById<RecyclerView>(R.id.track_list)
        waitFor { tracks.adapter!!.itemCount == 3 }
        val subtitle = activity.findViewById<TextView>(R.id.player_subtitle)
        val spinner = activity.findViewById<View>(R.id.player_loading)
        val playPause = activity.findViewById<View>(R.id.player_play_pause)
        // Tapping play without building the service yet leaves the song preparing, so its
        // preparing state can be checked.
        rows(tracks)[2].findViewById<View>(R.id.button_track_play).performClick()
        waitFor { spinner.visibility == View.VISIBLE }
        assertEquals("Night", activity.findViewById<TextView>(R.id.player_title).text.toString())
        assertEquals(app.getString(R.string.music_play_preparing), subtitle.text.toString())
        assertTrue(!playPause.isEnabled)
        // MainActivity starts its own services meanwhile; the screen's is the playback service.
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == MusicPlaybackService::class.java.name }
        service = Robolectric.buildService(MusicPlaybackService::class.java, intent).create().startCommand(0, 1)
        waitFor { MusicPlayer.instance.state.value.playing && spinner.visibility == View.GONE }
        // Once playing, the subtitle changes from the preparing text to the artist "Cy".
        assertEquals("Cy", subtitle.text.toString())
        assertTrue(playPause.isEnabled)
    }

    @Test
    fun aLocalPlaylistsTrackMenuRemovesTheSong() {
        val activity = openFromMain()
        val id = openLocalPlaylist(activity, null)
        val tracks = activity.findViewById<RecyclerView>(R.id.detail_track_list)
        rows(tracks)[0].findViewById<View>(R.id.button_track_more).performClick()
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        // The remove-track entry is expected to be the popup's last item.
        val remove = popup.menu.getItem(popup.menu.size() - 1)
        assertEquals(activity.getString(R.string.music_playlist_remove_track), remove.title.toString())
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(remove)
        waitFor { tracks.adapter!!.itemCount == 1 }
        assertEquals(listOf("Second"), rows(tracks).map { it.title() })
        assertEquals(listOf("Second"), runBlocking { db.playlistItemDao().getItems(id) }.map { it.name })
    }

    @Test
    fun anUploadedPlaylistSyncsItsSongsStatesWithItsRemoteCopy() {
        // The remote copy (the playlist API on the backend nodes) has p1-0 and p1-1.
        app.getSharedPreferences("api_zones", 0).edit().putString("base_urls", server.baseUrl).commit()
        unnamed.ClickSources.applyZones(app)
        val activity = openFromMain()
        val id = openLocalPlaylist(activity, "p1")
        val menu = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
        val sync = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == activity.getString(R.string.music_playlist_sync) }
        assertTrue(sync.isVisible)
        (sync as androidx.appcompat.view.menu.MenuItemImpl).invoke()
        waitFor { toast() == activity.getString(R.string.music_playlist_synced) }
        assertEquals(activity.getString(R.string.music_playlist_synced), toast())
        // "kw_1" (remote item "p1-0", present remotely) becomes "synced", and "kw_2" (remote item
        // "gone", absent remotely) becomes "local_only".
        assertEquals(mapOf("kw_1" to "synced", "kw_2" to "local_only"),
            runBlocking { db.playlistItemDao().getItems(id) }.associate { it.trackKey to it.itemSyncState })
        // The detail's ui state is updated after the database, so it is awaited separately.
        waitFor { activity.viewModel.uiState.value.detailExtras["kw_1"] == "synced" }
        assertEquals(mapOf("kw_1" to "synced", "kw_2" to "local_only"), activity.viewModel.uiState.value.detailExtras)
    }

    @Test
    fun aPlayedSongGoesIntoThePlayHistory() {
        val activity = openFromMain()
        playNight(activity)
        // History is written asynchronously after playback starts, so the database is polled
        // first.
        waitFor { runBlocking { db.historyDao().getRecent(10) }.isNotEmpty() }
        activity.findViewById<View>(R.id.tab_library).performClick()
        val history = activity.findViewById<RecyclerView>(R.id.music_history_list)
        waitFor { history.adapter!!.itemCount == 1 }
        assertEquals(listOf("Night"), rows(history).map { it.title() })
    }

    @Test
    fun searchShowsAPageAndLoadsTheNextOnScrollWithoutRepeatsAndRefusesAnEmptyQuery() {
        // Replaces the default server with a catalogue built for paging.
        server.stop()
        // 35 hits for "tune": the second page repeats the song of id 7 once.
        val catalogue = (1..34).map { MusicStandInServer.song("$it", "Tune $it", "Ann", "First") }.toMutableList()
        // Songs "1" to "34" sit at indices 0 to 33; putting a second song "7" at index 31 gives 35
        // hits, page one songs 1 to 30 and page two 31, 7, 32, 33 and 34.
        catalogue.add(31, MusicStandInServer.song("7", "Tune 7", "Ann", "First"))
        server = MusicStandInServer(catalogue, emptyList())
        server.install(RuntimeEnvironment.getApplication())
        val activity = openFromMain()
        val tracks = activity.findViewById<RecyclerView>(R.id.items_list)
        val status = activity.findViewById<TextView>(R.id.status_text)
        // The query is padded with spaces; the session stores it trimmed as "tune".
        search(activity, " tune ")
        waitFor { !activity.viewModel.uiState.value.isSearching }
        assertEquals(30, tracks.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.music_search_result_more, 30), status.text.toString())
        assertEquals("tune", MusicSearchSession.query)

        // The list sits in the search page's NestedScrollView: scrolling that to its end loads page 2.
        val scroll = activity.findViewById<androidx.core.widget.NestedScrollView>(R.id.search_scroll)
        // Exact specs give the scroll view a fixed 600 px height, so there is content to scroll
        // past.
        scroll.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 1000, 600)
        // A scroll far beyond the end is clamped to the bottom, which triggers the next page.
        scroll.scrollTo(0, 100_000)
        waitFor { activity.viewModel.uiState.value.page == 2 }
        val titles = activity.viewModel.uiState.value.results.map { it.name }
        // The repeated "Tune 7" is dropped, so 30 + 5 − 1 = 34 unique titles remain and hasMore
        // becomes false.
        assertEquals((1..34).map { "Tune $it" }, titles)
        assertEquals(activity.getString(R.string.music_search_result_count, 34), status.text.toString())
        assertEquals(false, activity.viewModel.uiState.value.hasMore)

        // A blank query is refused with a status message, and the 34 earlier results stay in the
        // list.
        search(activity, "   ")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.music_search_empty_keyword), status.text.toString())
        assertEquals(34, tracks.adapter!!.itemCount)
    }

    @Test
    fun tappingThePausedSongResumesItWhereItWas() {
        val activity = openFromMain()
        val tracks = playNight(activity)
        // Advancing the main looper's clock by five seconds moves the playing position forward by
        // about that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        activity.findViewById<View>(R.id.player_play_pause).performClick()
        waitFor { !MusicPlayer.instance.state.value.playing }
        val paused = MusicPlayer.instance.state.value.position
        // Tapping the same paused song again resumes it from the paused position instead of
        // starting over.
        rows(tracks)[2].findViewById<View>(R.id.button_track_play).performClick()
        waitFor { MusicPlayer.instance.state.value.playing }
        assertTrue(paused >= 5_000)
        assertEquals(paused, MusicPlayer.instance.state.value.position)
    }

    @Test
    fun theDiscoverTabShowsDiscoversSongsAndHotPlaylistsAgainAfterASearch() {
        val activity = openFromMain()
        val tracks = activity.findViewById<RecyclerView>(R.id.track_list)
        waitFor { tracks.adapter!!.itemCount == 3 && activity.discoverTrackAdapter.playlists.itemCount == 1 }
        search(activity, "night")
        waitFor { activity.viewModel.uiState.value.results.size == 1 }
        // Returning to Discover shows its three songs and the hot playlist again, not the search
        // results.
        activity.findViewById<View>(R.id.tab_discover).performClick()
        val section = activity.findViewById<View>(R.id.track_section)
        waitFor { section.visibility == View.VISIBLE && tracks.adapter!!.itemCount == 3 }
        assertEquals(View.VISIBLE, section.visibility)
        assertEquals(listOf("Morning", "Evening", "Night"), rows(tracks).map { it.title() })
        assertEquals(listOf("Road trip"), rows(activity.findViewById(R.id.discover_playlist_list)).map { it.findViewById<TextView>(R.id.text_playlist_title).text.toString() })
    }

    @Test
    fun aSearchTypedWhileAPlaylistIsOpenShowsItsResults() {
        val activity = openFromMain()
        openHotPlaylist(activity)
        search(activity, "night")
        val results = activity.findViewById<RecyclerView>(R.id.items_list)
        waitFor { results.adapter!!.itemCount == 1 }
        // A search replaces the open playlist: the toolbar shows the music title again, the detail
        // is hidden and the search results show.
        assertEquals(activity.getString(R.string.music_title), activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.playlist_detail_container).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.search_container).visibility)
        assertEquals(listOf("Night"), rows(results).map { it.title() })
    }

    @Test
    fun afterMusicSettingsDeleteAllTheDownloadsTabIsEmpty() {
        // One downloaded song, "kw_2", with its file and download row, so the Downloads tab starts
        // with a single item.
        val file = File(MusicCache.downloadDir(app), "kw_2").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        runBlocking {
            db.downloadDao().upsert(MusicDownloadEntity("kw_2", "kw", "2", "Evening", "Ann", "First", null, null, null, null, null,
                """{"name":"Evening","singer":"Ann","source":"kw","songmid":"2"}""", file.path, 64, 1))
        }
        val activity = openFromMain()
        // The last controller added is MusicActivity's; MainActivity's was added before it.
        val music = controllers.last()
        activity.findViewById<View>(R.id.tab_downloads).performClick()
        val downloads = activity.findViewById<RecyclerView>(R.id.music_downloads_list)
        waitFor { downloads.adapter!!.itemCount == 1 }
        // The toolbar's Music settings item opens the settings over the screen.
        val menu = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == activity.getString(R.string.music_settings_title) }
        (item as androidx.appcompat.view.menu.MenuItemImpl).invoke()
        val settings = Robolectric.buildActivity(MusicSettingsActivity::class.java, shadowOf(activity).nextStartedActivity).also { controllers.add(it) }.setup().get()
        // The music screen is paused and stopped while settings is in front, as it would be on a
        // device.
        music.pause().stop()
        settings.findViewById<View>(R.id.delete_all_button).performClick()
        waitFor { runBlocking { db.downloadDao().getAll() }.isEmpty() }
        // Bringing the screen back to the front must leave the Downloads list empty, showing the
        // empty text.
        music.restart().resume()
        waitFor { downloads.adapter!!.itemCount == 0 }
        assertEquals(0, downloads.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.downloads_empty_text).visibility)
    }
}
