/*
 * Robolectric tests of the dialogs that create and edit a local playlist on MusicActivity. Each
 * test starts with an empty music database, a reset ViewModel factory and toast log, and the
 * activity already on its Playlists tab. openDialog reaches a dialog through its toolbar item,
 * fill and ok type into it and confirm it, and playlists reads the stored rows straight from the
 * DAO, so each test can compare what the screen shows with what was saved. Work the dialogs start
 * runs asynchronously, so the tests use waitFor on adapter counts or ui state before they assert.
 */
package com.renviro.app.ui.music

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.data.music.MusicDatabase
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A local playlist is created and edited from its dialog on the music screen (MusicPlaylistDialogListener). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicPlaylistDialogTest {
    /**
     * Getters rather than stored values, so each access uses the application and database instance
     * of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = MusicDatabase.getInstance(app)
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MusicActivity>
    private lateinit var activity: MusicActivity

    @Before
    fun start() {
        // Wiping every table on the IO dispatcher, and blocking until it is done, means each test
        // begins with no playlists, history or downloads.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        // Clears AndroidViewModelFactory's cached static instance through reflection, so the
        // factory is built again for this test's Application instead of being kept from an earlier
        // test.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        ShadowToast.reset()
        // setup() takes the activity through create, start, resume and visible, so its views and
        // toolbar menu exist before the tab is clicked.
        controller = Robolectric.buildActivity(MusicActivity::class.java).setup()
        activity = controller.get()
        activity.findViewById<android.view.View>(R.id.tab_playlists).performClick()
        // Drains the main looper so work posted by the tab switch has run before any test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stop() {
        // Takes the activity through its remaining lifecycle so work tied to it stops before the
        // next test wipes the database.
        controller.pause().stop().destroy()
    }

    /** Taps the toolbar item [label]; the dialog it opens. */
    private fun openDialog(label: Int): AlertDialog {
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Finds the item by its visible title rather than its id; first() throws if no item has
        // that title.
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == activity.getString(label) }
        // invoke() below bypasses the toolbar's own UI, so this assert is what shows the user
        // could actually see the item.
        assertTrue(item.isVisible)
        (item as androidx.appcompat.view.menu.MenuItemImpl).invoke()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails with ClassCastException if the newest dialog is not an AlertDialog.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.fill(title: String, artist: String) {
        // The !! makes the test fail at once if the dialog's layout has no such input.
        findViewById<EditText>(R.id.playlist_title_input)!!.setText(title)
        findViewById<EditText>(R.id.playlist_artist_input)!!.setText(artist)
    }

    private fun AlertDialog.ok() {
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling after the click lets the dialog's posted handling run before the caller checks
        // toasts or rows.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads from the DAO directly, so assertions see what was saved and not what the adapter
     * shows.
     */
    private fun playlists() = runBlocking(Dispatchers.IO) { db.playlistDao().getAll() }

    @Test
    fun aPlaylistIsCreatedWithItsCoverAndThenRenamed() {
        val dialog = openDialog(R.string.music_playlist_new)
        // The title is padded with spaces; the assert further down expects "Road", so the stored
        // name is trimmed.
        dialog.fill("  Road  ", "Ann")
        // The cover button starts an activity for a result; the next lines answer that request by
        // hand.
        dialog.findViewById<android.view.View>(R.id.playlist_cover_button)!!.performClick()
        // A three-byte file serves as the picked image, so its bytes can be compared with whatever
        // file coverPath names afterwards.
        val picked = File(app.cacheDir, "cover.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val request = shadowOf(activity).nextStartedActivityForResult
        // Delivers RESULT_OK with the file's Uri against the intent the cover button started.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        dialog.ok()
        waitFor { activity.myPlaylistsAdapter.itemCount == 1 }
        val created = playlists().single()
        assertEquals("Road" to "Ann", created.name to created.description)
        // Comparing bytes shows the stored coverPath holds the picked content; coverPath must not
        // be null here.
        assertEquals(listOf<Byte>(1, 2, 3), File(created.coverPath!!).readBytes().toList())

        val rows = activity.findViewById<RecyclerView>(R.id.playlist_list)
        // A RecyclerView has no child views until it is measured and laid out, so without these
        // two calls getChildAt(0) would be null.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 2000)
        rows.getChildAt(0).performClick()
        waitFor { activity.viewModel.uiState.value.selectedPlaylistId == created.id }
        val edit = openDialog(R.string.music_playlist_edit)
        // The edit dialog opens filled with the stored name.
        assertEquals("Road", edit.findViewById<EditText>(R.id.playlist_title_input)!!.text.toString())
        // The artist is a single space, which checks how a blank but non-empty description is
        // treated.
        edit.fill("Road 2", " ")
        edit.ok()
        waitFor { activity.findViewById<Toolbar>(R.id.toolbar).title == "Road 2" }
        assertEquals("Road 2", activity.findViewById<Toolbar>(R.id.toolbar).title)
        // The screen shows no description for " ", yet the stored row keeps " " and the old cover
        // path, as the next assert checks.
        assertEquals(null, activity.viewModel.uiState.value.detailDescription)
        val edited = playlists().single()
        assertEquals(Triple("Road 2", " ", created.coverPath), Triple(edited.name, edited.description, edited.coverPath))
    }

    @Test
    fun aBlankTitleIsRefusedOnCreateAndOnEdit() {
        val dialog = openDialog(R.string.music_playlist_new)
        // A title made only of spaces counts as blank: the toast appears and no row is inserted.
        dialog.fill("   ", "Ann")
        dialog.ok()
        assertEquals(activity.getString(R.string.music_local_playlist_name_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Any>(), playlists())

        val id = runBlocking(Dispatchers.IO) {
            // Inserts "Mix" straight through the DAO; insert returns the id the selection is
            // checked against below.
            db.playlistDao().insert(com.renviro.app.data.music.MusicPlaylistEntity(0, "Mix", "", null, 1, null, null, null))
        }
        // Clicking the tab again is what gets the list to pick up the row inserted behind the
        // screen's back.
        activity.findViewById<android.view.View>(R.id.tab_playlists).performClick()
        waitFor { activity.myPlaylistsAdapter.itemCount == 1 }
        // Clearing the toasts ensures the assert after the edit sees that edit's toast and not the
        // one from the create attempt.
        ShadowToast.reset()
        val rows = activity.findViewById<RecyclerView>(R.id.playlist_list)
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 2000)
        rows.getChildAt(0).performClick()
        waitFor { activity.viewModel.uiState.value.selectedPlaylistId == id }
        val edit = openDialog(R.string.music_playlist_edit)
        edit.fill("", "Ann")
        edit.ok()
        assertEquals(activity.getString(R.string.music_local_playlist_name_empty), ShadowToast.getTextOfLatestToast())
        // The refused edit leaves the stored name as "Mix".
        assertEquals("Mix", playlists().single().name)
    }

    @Test
    fun aPlayedSongsMoreMenuMakesANewPlaylistWithTheSong() {
        runBlocking(Dispatchers.IO) {
            // A single history row whose payload JSON names the song, so the Library's history
            // list shows exactly one track.
            db.historyDao().upsert(com.renviro.app.data.music.MusicHistoryEntity("kw_9", "kw", "9", "Stored song", "Dee", "Al", null, null, null, null, null,
                """{"name":"Stored song","singer":"Dee","source":"kw","songmid":"9","albumName":"Al"}""", 1))
        }
        activity.findViewById<android.view.View>(R.id.tab_library).performClick()
        // A played song (the Library's history) has the "more" menu.
        val tracks = activity.findViewById<RecyclerView>(R.id.music_history_list)
        waitFor { tracks.adapter!!.itemCount == 1 }
        tracks.measure(0, 0)
        tracks.layout(0, 0, 1000, 2000)
        tracks.getChildAt(0).findViewById<android.view.View>(R.id.button_track_more).performClick()
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        // The create-playlist entry is expected to be the popup's last item.
        val last = popup.menu.getItem(popup.menu.size() - 1)
        assertEquals(activity.getString(R.string.music_playlist_new), last.title.toString())
        // Calls the popup's click listener directly with that item, as a tap on it would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(last)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.fill("Fresh", "")
        dialog.ok()
        // Waits until the one playlist in ui state reports one track, meaning the song was added
        // after the playlist was created.
        waitFor { activity.viewModel.uiState.value.playlists.singleOrNull()?.trackCount == 1 }
        val playlist = playlists().single()
        assertEquals("Fresh", playlist.name)
        // The stored items of the new playlist hold only the history song.
        assertEquals(listOf("Stored song"), runBlocking(Dispatchers.IO) { db.playlistItemDao().getItems(playlist.id) }.map { it.name })
    }
}
