/*
 * Drives NovelActivity's controls by clicking its views, answering its popup menus, file picker
 * and confirm dialog, then checks the view model's state, the views, the saved prefs, the database
 * and BookHelp's chapter cache. openNovel reaches the screen through MainActivity's menu item and
 * waits for the built-in source, which setUp points at a local NovelSiteServer. openBook then
 * searches and opens the first hit's five chapters, and openReader goes on into the reader and
 * stretches the text to a set number of pages. Each test builds on these helpers in that order,
 * and controllers and the server are cleaned up as in the other novel test.
 */
package com.renviro.app.ui.novel

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renviro.app.acceptFirstRunTerms
import com.renviro.app.freshAppDatabase
import com.renviro.app.launchMain
import com.renviro.app.toast
import com.renviro.app.waitFor
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.browser.R
import com.renviro.novel.NovelSiteServer
import io.legado.app.data.entities.BookSource
import io.legado.app.help.book.BookHelp
import java.io.File
import java.time.Duration
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import unnamed.BuiltinSources
import unnamed.MenuActionHandler
import unnamed.NavDestination
import unnamed.NavigationEvent
import unnamed.ShelfSort
import unnamed.ThemeMode
import unnamed.TurnMode

/** The novel screen's controls (NovelMenuClickListener, SuspendTaskLambda2), opened from MainActivity's menu item, against the book-site stand-in. */
@RunWith(RobolectricTestRunner::class)
class NovelToolbarTest {
    /**
     * Started in setUp and closed in tearDown; its base URL is put into the BuiltinSources prefs.
     */
    private lateinit var site: NovelSiteServer
    /**
     * Controllers of every activity a test built, destroyed in reverse in tearDown.
     */
    private val controllers = ArrayList<ActivityController<*>>()
    /**
     * Re-read on each use; Robolectric gives each test its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshAppDatabase()
        NovelDatabase.instance = null
        site = NovelSiteServer()
        // Committed synchronously so the built-in source sees the server's URL when NovelActivity
        // starts.
        app.getSharedPreferences(BuiltinSources.PREFS, 0).edit().putString(BuiltinSources.KEY_BASE_URL, site.baseUrl).commit()
        acceptFirstRunTerms()
    }

    @After
    fun tearDown() {
        // runCatching lets cleanup go on when one controller fails to pause, stop or be destroyed.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        NovelDatabase.instance?.close()
        NovelDatabase.instance = null
        site.close()
    }

    /**
     * Returns only after the built-in source for the server's base URL is loaded, so later clicks
     * act on a filled source list.
     */
    private fun openNovel(): NovelActivity {
        val main = launchMain().also { controllers.add(it) }.get()
        MenuActionHandler(main, 6).invoke(NavigationEvent.NOVEL)
        // Robolectric only records this start; the popped intent is used to build NovelActivity
        // directly.
        val intent = shadowOf(main).nextStartedActivity
        val novel = Robolectric.buildActivity(NovelActivity::class.java, intent).setup().also { controllers.add(it) }.get()
        waitFor { novel.viewModel.findSource(site.baseUrl) != null }
        return novel
    }

    /** Answers the file picker the control opened with [file]. */
    private fun pick(activity: NovelActivity, file: File) {
        // Pops the latest start-for-result and checks that it is a document picker.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        // Feeds RESULT_OK with a file Uri back to the activity, as if the user had picked this
        // file.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun importingSourcesFromAFileAddsABookSourceThatIsSearched() {
        // A second server gives the imported source its own base URL; it is closed in finally even
        // when an assertion fails.
        val mirror = NovelSiteServer()
        try {
            val activity = openNovel()
            // A JSON array holding one source named "Mirror".
            val file = File(app.cacheDir, "sources.json").apply { writeText("[" + mirror.sourceJson("Mirror") + "]") }
            activity.findViewById<View>(R.id.novel_import_sources_button).performClick()
            pick(activity, file)
            waitFor { activity.viewModel.findSource(mirror.baseUrl) != null }
            assertEquals(listOf("Mirror"), activity.viewModel.state.value.sourceItems.map { it.name })
            // single() also asserts that the source table holds exactly one row after the import.
            assertEquals(mirror.baseUrl, kotlinx.coroutines.runBlocking { NovelDatabase.getInstance(app).sourceDao().getAll() }.single().sourceUrl)
        } finally {
            mirror.close()
        }
    }

    private fun click(activity: NovelActivity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Searches [query] and opens the first hit's chapters. */
    private fun openBook(activity: NovelActivity, query: String) {
        // Keeps the old results list so the wait below, which compares by reference, ignores
        // results from an earlier search.
        val before = activity.viewModel.state.value.results
        activity.findViewById<EditText>(R.id.novel_search_input).setText(query)
        click(activity, R.id.novel_search_button)
        waitFor { activity.viewModel.state.value.let { !it.loading && it.results !== before && it.results.isNotEmpty() } }
        // Opens the first hit; no row view is needed for the click.
        activity.findViewById<ListView>(R.id.novel_list).performItemClick(null, 0, 0)
        // The server's books have five chapters, so five means the whole list has loaded.
        waitFor { activity.viewModel.state.value.let { it.screen == NavDestination.DETAIL && it.chapters.size == 5 } }
    }

    @Test
    fun theReadersToolbarSizesThemesAndTurnsTheText() {
        val activity = openNovel()
        openBook(activity, "moon")
        click(activity, R.id.novel_jump_button)
        waitFor { activity.viewModel.state.value.screen == NavDestination.READER }
        val content = activity.findViewById<TextView>(R.id.novel_content)
        assertEquals("Moon Lake, chapter 1, line one.\nMoon Lake, chapter 1, line two.", content.text.toString())
        // Converts sp to pixels with the screen's metrics, because textSize is reported in pixels.
        fun sp(size: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.resources.displayMetrics)
        // Text starts at 18sp, and the larger button adds 1sp, to 19sp.
        assertEquals(sp(18f), content.textSize)
        click(activity, R.id.novel_font_larger_button)
        waitFor { content.textSize == sp(19f) }
        // Aa steps 0.8 → 1.0 → 1.2 → 0.8: from 1.0 the next is 1.2.
        click(activity, R.id.novel_font_scale_button)
        // The scale multiplies the size: 19sp times 1.2 is 22.8sp.
        waitFor { content.textSize == sp(19 * 1.2f) }
        // Themes go round: follow the system → day → night.
        click(activity, R.id.novel_theme_button)
        // The first press leaves follow-the-system for day, whose reader background is white.
        waitFor { (activity.findViewById<View>(R.id.novel_reader).background as? ColorDrawable)?.color == Color.WHITE }
        click(activity, R.id.novel_theme_button)
        // The second press reaches night, with light grey text.
        waitFor { activity.viewModel.state.value.theme == ThemeMode.NIGHT && content.currentTextColor == Color.LTGRAY }
        click(activity, R.id.novel_turn_mode_button)
        // Waits for the latest toast to show the vertical-turning hint.
        waitFor { toast() == app.getString(R.string.novel_turn_vertical_hint) }
        assertEquals(TurnMode.VERTICAL, activity.viewModel.state.value.orientation)
        click(activity, R.id.novel_auto_scroll_button)
        // The flag is checked without waiting, so the click must set it at once.
        assertTrue(activity.viewModel.state.value.autoScroll)
        // The source picker: the built-in source, then each source by name.
        val label = activity.findViewById<TextView>(R.id.novel_source_label)
        assertEquals(app.getString(R.string.novel_source_builtin), label.text.toString())
        label.performClick()
        // The popup the label's click opened.
        val sources = ShadowPopupMenu.getLatestPopupMenu()
        val first = activity.viewModel.state.value.sources.first()
        // Item id 1 is the first source in the state's list, shown by name.
        assertEquals(first.name, sources.menu.findItem(1).title.toString())
        // Robolectric doesn't show the popup, so its listener is called directly.
        shadowOf(sources).onMenuItemClickListener.onMenuItemClick(sources.menu.findItem(1))
        waitFor { label.text.toString() == first.name }
        // The settings are kept for the next reading.
        val prefs = app.getSharedPreferences("novel_reader", 0)
        // Saving may land later, so this waits; the stored font scale is 1.2, not the size in sp.
        waitFor { prefs.getString("theme", null) == "NIGHT" && prefs.getString("orientation", null) == "VERTICAL" && prefs.getFloat("font_scale", 0f) == 1.2f }
    }

    /** Opens the first chapter of "moon" in the reader and makes its text [pages] reader's heights tall; the reader. */
    private fun openReader(activity: NovelActivity, pages: Int): View {
        openBook(activity, "moon")
        click(activity, R.id.novel_jump_button)
        val reader = activity.findViewById<View>(R.id.novel_reader)
        waitFor { activity.viewModel.state.value.screen == NavDestination.READER && reader.height > 0 }
        // Before layout the reader's height is 0, hence the wait above; minHeight then fixes the
        // text at exactly pages reader heights, so each page is one reader height of scroll.
        val content = activity.findViewById<TextView>(R.id.novel_content).apply { minHeight = pages * reader.height }
        waitFor { content.height == pages * reader.height }
        return reader
    }

    @Test
    fun inHorizontalModeASwipeTurnsAPageAndAfterTheLastPageTheChapter() {
        val activity = openNovel()
        val reader = openReader(activity, 2)
        // One page is one reader height of scrollY.
        val page = reader.height
        // A swipe presses at x=200, moves halfway and lifts at 200 plus dx, 20 ms apart, at a
        // fixed y; a negative dx moves left.
        fun swipe(dx: Float) {
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx / 2, MotionEvent.ACTION_UP to dx).forEachIndexed { i, (action, x) ->
                reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, 200f + x, 100f, 0))
            }
        }
        swipe(-150f)
        // With two pages, a left swipe from the top moves to the second page, one height down.
        assertEquals(page, reader.scrollY)
        swipe(150f)
        // A right swipe returns to the first page.
        assertEquals(0, reader.scrollY)
        swipe(-150f)
        swipe(-150f)
        // The first left swipe reaches page two, and the second, past the last page, opens chapter
        // 1 at its top.
        waitFor { activity.viewModel.state.value.chapterIndex == 1 && reader.scrollY == 0 }
        swipe(150f)
        // A right swipe at the top of chapter 1 goes back to chapter 0.
        waitFor { activity.viewModel.state.value.chapterIndex == 0 }
    }

    @Test
    fun autoScrollMovesTheReaderUntilTheChaptersEndAndASecondPressStopsIt() {
        val activity = openNovel()
        // Five pages of text leave plenty of room for one second of scrolling.
        val reader = openReader(activity, 5)
        val button = activity.findViewById<TextView>(R.id.novel_auto_scroll_button)
        // Advances the main looper's clock by one second and runs everything due in that time.
        fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        click(activity, R.id.novel_auto_scroll_button)
        frames()
        val moved = reader.scrollY
        assertTrue(moved > 0)
        // While scrolling, the button offers to stop.
        assertEquals(app.getString(R.string.novel_auto_scroll_stop), button.text.toString())
        click(activity, R.id.novel_auto_scroll_button)
        frames()
        // After the second press, another second leaves scrollY unchanged.
        assertEquals(moved, reader.scrollY)
        assertEquals(app.getString(R.string.novel_auto_scroll), button.text.toString())
        click(activity, R.id.novel_auto_scroll_button)
        // The third press resumes; each check advances one more second, until the model turns
        // autoScroll off on its own.
        waitFor { frames(); !activity.viewModel.state.value.autoScroll }
        // Auto-scroll stopped only at the bottom, with no more room to scroll down.
        assertFalse(reader.canScrollVertically(1))
        assertEquals(app.getString(R.string.novel_auto_scroll), button.text.toString())
    }

    @Test
    fun theChapterListReadsReloadsAndRefreshesAndCloseEndsTheScreen() {
        val activity = openNovel()
        openBook(activity, "moon")
        val list = activity.findViewById<ListView>(R.id.novel_list)
        click(activity, R.id.novel_toc_button)
        // The table of contents lists all five chapters.
        waitFor { activity.viewModel.state.value.screen == NavDestination.TOC && list.adapter.count == 5 }
        // Position 2 is the third chapter, so chapterIndex becomes 2 and the text reads chapter 3.
        list.performItemClick(null, 2, 2)
        waitFor { activity.viewModel.state.value.let { it.screen == NavDestination.READER && it.chapterIndex == 2 } }
        val book = activity.viewModel.state.value.book!!
        val chapter = activity.viewModel.state.value.chapters[2]
        val text = "Moon Lake, chapter 3, line one.\nMoon Lake, chapter 3, line two."
        waitFor { BookHelp.getContent(book, chapter) == text }
        // Reload reads the chapter from the site again, not from its (here spoilt) cached copy.
        BookHelp.saveContent(BookSource(), book, chapter, "spoilt")
        click(activity, R.id.novel_reload_button)
        waitFor { BookHelp.getContent(book, chapter) == text && activity.findViewById<TextView>(R.id.novel_content).text.toString() == text }
        click(activity, R.id.novel_close_button)
        // Close finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cacheStartsCachingTheBooksChaptersAndASecondPressStopsIt() {
        val activity = openNovel()
        openBook(activity, "moon")
        click(activity, R.id.novel_cache_button)
        // The first press sets running at once, with no wait.
        assertTrue(activity.viewModel.state.value.cacheState.running)
        click(activity, R.id.novel_cache_button)
        assertFalse(activity.viewModel.state.value.cacheState.running)
        // Stopping early shows the stopped toast.
        waitFor { toast() == app.getString(R.string.novel_cache_stopped) }
        click(activity, R.id.novel_cache_button)
        // The third press runs to the end: all five chapters cached and running cleared.
        waitFor { activity.viewModel.state.value.cacheState.let { it.cached == 5 && !it.running } }
    }

    @Test
    fun theShelfSortsByNameAndSelectedBooksAreDeletedAfterTheConfirm() {
        val activity = openNovel()
        val list = activity.findViewById<ListView>(R.id.novel_list)
        // Each book is added to the shelf, and back leaves its detail screen before the next
        // search.
        for (query in listOf("moon", "star river traveler")) {
            openBook(activity, query)
            click(activity, R.id.novel_add_shelf_button)
            waitFor { activity.viewModel.state.value.inShelf }
            activity.onBackPressedDispatcher.onBackPressed()
        }
        click(activity, R.id.novel_shelf_button)
        // Before sorting, the book added second is listed first.
        waitFor { list.adapter.count == 2 && (list.adapter.getItem(0) as String).startsWith("Star River Traveler") }
        click(activity, R.id.novel_sort_button)
        val sort = ShadowPopupMenu.getLatestPopupMenu()
        // Item id 1 in the sort popup chooses sorting by name.
        shadowOf(sort).onMenuItemClickListener.onMenuItemClick(sort.menu.findItem(1))
        waitFor { activity.viewModel.state.value.shelfSort == ShelfSort.NAME && (list.adapter.getItem(0) as String).startsWith("Moon Lake") }
        click(activity, R.id.novel_select_button)
        list.performItemClick(null, 0, 0)
        // A selected row is shown with a check mark in front.
        waitFor { (list.adapter.getItem(0) as String).startsWith("✓ Moon Lake") }
        click(activity, R.id.novel_delete_button)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Nothing is deleted until the dialog's positive button confirms.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting also leaves selection mode.
        waitFor { list.adapter.count == 1 && !activity.viewModel.state.value.selectionMode }
        assertEquals(listOf("Star River Traveler"), kotlinx.coroutines.runBlocking { NovelDatabase.getInstance(app).shelfDao().getAll() }.map { it.name })
    }
}
