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
import com.renviro.browser.R
import java.io.File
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
    private val controllers = ArrayList<ActivityController<*>>()
    private var service: ServiceController<MusicPlaybackService>? = null

    @Before
    fun start() {
        freshAppDatabase()
        acceptFirstRunTerms()
        DiscoverCache.snapshot = null
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        MusicSearchSession.results = emptyList()
        MusicPlayer.instance.service = null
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
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    /** Menu → Music on MainActivity, then the screen it starts. */
    private fun openFromMain(): MusicActivity {
        val main = launchMain().also { controllers.add(it) }.get()
        main.menu(NavigationEvent.MUSIC)
        val intent: Intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(MusicActivity::class.java, intent).also { controllers.add(it) }.setup().get()
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.title() = findViewById<TextView>(R.id.text_track_title).text.toString()

    /** Taps the row's play button; the playback service it asks for starts and plays. */
    private fun play(row: View) {
        row.findViewById<View>(R.id.button_track_play).performClick()
        val intent: Intent = shadowOf(app).nextStartedService
        service = Robolectric.buildService(MusicPlaybackService::class.java, intent).create().startCommand(0, 1)
        waitFor { MusicPlayer.instance.state.value.playing }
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
        assertEquals(View.GONE, row.findViewById<View>(R.id.button_track_more).visibility)
    }

    @Test
    fun aHotPlaylistOpensToItsSongsWhichPlayFromTheirSources() {
        val activity = openFromMain()
        val playlists = activity.findViewById<RecyclerView>(R.id.playlist_list)
        waitFor { activity.playlistAdapter.itemCount == 1 }
        rows(playlists)[0].performClick()
        val tracks = activity.findViewById<RecyclerView>(R.id.track_list)
        waitFor { activity.viewModel.uiState.value.detailTitle == "Road trip" && tracks.adapter!!.itemCount == 2 }
        assertEquals("Road trip", activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title.toString())
        val shown = rows(tracks)
        assertEquals(listOf("Morning", "Night"), shown.map { it.title() })
        // The song's address is the one its manifest gives; nothing was downloaded or cached.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${server.baseUrl}/audio/p1-1.wav"), ShadowMediaPlayer.MediaInfo(1_000, 0))
        play(shown[1])
        assertEquals("Night", MusicPlayer.instance.state.value.song?.name)
    }

    @Test
    fun discoverShowsTopAlbumsAndASearchItsArtistsAndAlbums() {
        val activity = openFromMain()
        val artists = activity.findViewById<TextView>(R.id.top_artists_text)
        val albums = activity.findViewById<TextView>(R.id.top_albums_text)
        waitFor { albums.text.isNotEmpty() }
        assertEquals("First · Second", albums.text.toString())
        activity.findViewById<android.widget.EditText>(R.id.search_input).setText("night")
        activity.findViewById<View>(R.id.search_button).performClick()
        waitFor { activity.viewModel.uiState.value.results.size == 1 && albums.text.toString() == "Second" }
        assertEquals("Cy", artists.text.toString())
        assertEquals("Second", albums.text.toString())
    }

    @Test
    fun aPlayedSongGoesIntoThePlayHistory() {
        // "Night" (kw_3) has its audio in the cache.
        val file = File(MusicCache.cacheDir(app), "kw_3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(1_000, 0))
        val activity = openFromMain()
        val tracks = activity.findViewById<RecyclerView>(R.id.track_list)
        waitFor { tracks.adapter!!.itemCount == 3 }
        play(rows(tracks)[2])
        waitFor { runBlocking { db.historyDao().getRecent(10) }.isNotEmpty() }
        activity.findViewById<View>(R.id.tab_library).performClick()
        val history = activity.findViewById<RecyclerView>(R.id.secondary_track_list)
        waitFor { history.adapter!!.itemCount == 1 }
        assertEquals(listOf("Night"), rows(history).map { it.title() })
    }

    @Test
    fun searchShowsAPageAndLoadsTheNextOnScrollWithoutRepeatsAndRefusesAnEmptyQuery() {
        server.stop()
        // 35 hits for "tune": the second page repeats the song of id 7 once.
        val catalogue = (1..34).map { MusicStandInServer.song("$it", "Tune $it", "Ann", "First") }.toMutableList()
        catalogue.add(31, MusicStandInServer.song("7", "Tune 7", "Ann", "First"))
        server = MusicStandInServer(catalogue, emptyList())
        server.install(RuntimeEnvironment.getApplication())
        val activity = openFromMain()
        val tracks = activity.findViewById<RecyclerView>(R.id.track_list)
        val status = activity.findViewById<TextView>(R.id.status_text)
        activity.findViewById<android.widget.EditText>(R.id.search_input).setText(" tune ")
        activity.findViewById<android.view.View>(R.id.search_button).performClick()
        waitFor { !activity.viewModel.uiState.value.isSearching }
        assertEquals(30, tracks.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.music_search_result_more, 30), status.text.toString())
        assertEquals("tune", MusicSearchSession.query)

        // The list sits in the page's NestedScrollView: scrolling that to its end loads page 2.
        val scroll = activity.findViewById<androidx.core.widget.NestedScrollView>(R.id.content_scroll)
        scroll.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 1000, 600)
        scroll.scrollTo(0, 100_000)
        waitFor { activity.viewModel.uiState.value.page == 2 }
        val titles = activity.viewModel.uiState.value.results.map { it.name }
        assertEquals((1..34).map { "Tune $it" }, titles)
        assertEquals(activity.getString(R.string.music_search_result_count, 34), status.text.toString())
        assertEquals(false, activity.viewModel.uiState.value.hasMore)

        activity.findViewById<android.widget.EditText>(R.id.search_input).setText("   ")
        activity.findViewById<android.view.View>(R.id.search_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.music_search_empty_keyword), status.text.toString())
        assertEquals(34, tracks.adapter!!.itemCount)
    }

}
