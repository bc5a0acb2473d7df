/*
 * Exercises the novel screen end to end under Robolectric, with the built-in source pointed at a
 * local NovelSiteServer. It covers search, book details, the reader, the shelf, the chapter cache,
 * source management and file import. setUp resets the novel database singleton and the app
 * database and accepts the first-run terms before any screen starts. Each test then opens
 * NovelActivity from MainActivity's menu handler through start. tearDown destroys the novel screen
 * and every MainActivity started, then closes the database and the site. The helpers share the
 * controller and mains fields and poll view model state with waitFor instead of asserting at once.
 */
package com.renviro.app.ui.novel

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.inputmethod.EditorInfo
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelSourceEntity
import com.renviro.browser.R
import com.renviro.novel.NovelSiteServer
import io.legado.app.data.entities.SearchBook
import java.io.File
import java.io.RandomAccessFile
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import com.renviro.app.acceptFirstRunTerms
import com.renviro.app.freshAppDatabase
import com.renviro.app.launchMain
import com.renviro.app.waitFor
import unnamed.MenuActionHandler
import unnamed.NavigationEvent
import unnamed.BuiltinSources
import unnamed.NavDestination

@RunWith(RobolectricTestRunner::class)
class NovelActivityTest {
    /**
     * Created anew in setUp, so each test has its own server and port.
     */
    private lateinit var site: NovelSiteServer
    /**
     * Read on each use because Robolectric gives every test a new Application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The server has to exist before the preference below can be given its baseUrl.
        site = NovelSiteServer()
        // The built-in source definition points at the setting's address.
        app.getSharedPreferences(BuiltinSources.PREFS, 0).edit().putString(BuiltinSources.KEY_BASE_URL, site.baseUrl).commit()
        // Dropping the cached instance keeps a database handle from an earlier test from being
        // reused.
        NovelDatabase.instance = null
        freshAppDatabase()
        acceptFirstRunTerms()
    }

    /**
     * mains collects every MainActivity controller that start creates, so tearDown can destroy
     * each one; controller holds only the latest NovelActivity.
     */
    private val mains = ArrayList<ActivityController<*>>()
    private var controller: ActivityController<NovelActivity>? = null

    @After
    fun tearDown() {
        // The null check skips this when a test never reached start.
        controller?.pause()?.stop()?.destroy()
        // Torn down in reverse start order. runCatching keeps one failing teardown from stopping
        // the rest or hiding the test's own result.
        mains.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        NovelDatabase.instance?.close()
        NovelDatabase.instance = null
        site.close()
    }

    private fun start(): NovelActivity {
        // The screen opens from MainActivity's menu item, as a user opens it.
        val main = launchMain().also { mains.add(it) }.get()
        // The handler only starts an intent. Robolectric records it, and the next lines build
        // NovelActivity from that recorded intent.
        MenuActionHandler(main, 6).invoke(NavigationEvent.NOVEL)
        val opened = shadowOf(main).nextStartedActivity
        val activity = Robolectric.buildActivity(NovelActivity::class.java, opened).setup().also { controller = it }.get()
        // Waits until the built-in source at site.baseUrl is loaded, so the first search already
        // includes it.
        waitFor { activity.viewModel.findSource(site.baseUrl) != null }
        return activity
    }

    /**
     * Remembers the current results list and waits for a different, non-empty list once loading
     * ends. The identity check means running the same query twice still waits for fresh results. A
     * query with no hits would make this wait run until its timeout.
     */
    private fun search(activity: NovelActivity, query: String) {
        val before = activity.viewModel.state.value.results
        activity.findViewById<EditText>(R.id.novel_search_input).setText(query)
        activity.findViewById<View>(R.id.novel_search_button).performClick()
        waitFor { activity.viewModel.state.value.let { !it.loading && it.results !== before && it.results.isNotEmpty() } }
    }

    @Test
    fun searchShowsTheHitsBestMatchFirstAndASourceThatFailsDropsOut() {
        // A stored source whose site answers 500 to every search.
        runBlocking {
            // The replace rewrites the quoted base URL inside the source JSON to baseUrl/b, so the
            // stored definition matches its key and points at the failing path.
            NovelDatabase.getInstance(app).sourceDao().upsert(NovelSourceEntity("${site.baseUrl}/b", "Broken",
                site.sourceJson("Broken", "/broken").replace("\"${site.baseUrl}\"", "\"${site.baseUrl}/b\""), false, true, 0L))
        }
        val activity = start()
        // Waiting for this source first makes sure it really takes part in the search, rather than
        // simply not being loaded yet.
        waitFor { activity.viewModel.findSource("${site.baseUrl}/b") != null }
        search(activity, "star river")
        val names = activity.viewModel.state.value.results.map { (it as SearchBook).name }
        // The exact-name hit comes first, and the failing source adds nothing to the list.
        assertEquals(listOf("Star River", "Star River Traveler", "The Far Star River"), names)
        // The list view shows the same three rows as the state.
        assertEquals(3, activity.findViewById<ListView>(R.id.novel_list).adapter.count)
    }

    @Test
    fun aPickedPastSearchFillsTheBoxAndSearchesAgain() {
        val activity = start()
        search(activity, "moon")
        search(activity, "star river")
        val input = activity.findViewById<EditText>(R.id.novel_search_input)
        input.setText("")
        // Clicking the emptied box is what opens the history popup.
        input.performClick()
        val popup = activity.searchHistory!!.popup
        assertTrue(popup.isShowing)
        // Newest first; the pick runs the search through NovelActivityHandler kind 4.
        assertEquals("star river", popup.listView!!.adapter.getItem(0))
        // Row 1 is the older entry, "moon".
        popup.listView!!.performItemClick(null, 1, 1)
        assertEquals("moon", input.text.toString())
        waitFor { !activity.viewModel.state.value.loading && activity.viewModel.state.value.query == "moon" }
        // Re-running "moon" moves it to the front of the history without adding a second entry.
        assertEquals(listOf("moon", "star river"), activity.viewModel.state.value.searchHistory)
        assertTrue(activity.viewModel.state.value.results.all { (it as SearchBook).name.contains("Moon") })
    }

    @Test
    fun anEpubImportsItsSpineAsChaptersAndABrokenOneIsRefused() {
        val activity = start()
        val epub = File(app.cacheDir, "tale.bin")
        // Writes a minimal EPUB: the container points at OPS/book.opf, whose spine lists cover,
        // two, one, in that order.
        ZipOutputStream(epub.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<container><rootfiles><rootfile full-path="OPS/book.opf"/></rootfiles></container>""")
            put("OPS/book.opf", """<package xmlns:dc="http://purl.org/dc/elements/1.1/"><metadata><dc:title>River Tale</dc:title><dc:creator>An Author</dc:creator></metadata>
                <manifest><item id="c" href="cover.xhtml"/><item id="a" href="text/one.xhtml"/><item id="b" href="text/two.xhtml"/></manifest>
                <spine><itemref idref="c"/><itemref idref="b"/><itemref idref="a"/></spine></package>""")
            put("OPS/cover.xhtml", "<html><body><img src='c.png'/></body></html>")
            put("OPS/text/one.xhtml", "<html><head><title>One</title></head><body><p>First para.</p><p>Second para.</p></body></html>")
            put("OPS/text/two.xhtml", "<html><body><h2>The Start</h2><p>Opening.</p></body></html>")
        }
        // No .epub name: the zip's container descriptor marks it; the spine's order counts, the cover has no text.
        activity.importBook(Uri.fromFile(epub))
        // Two chapters are expected because the image-only cover yields no text.
        waitFor { activity.viewModel.state.value.chapters.size == 2 }
        val state = activity.viewModel.state.value
        assertEquals("River Tale", state.book!!.name)
        // Titles follow spine order: "The Start" comes from the h2 of two.xhtml, and "One" from
        // the title element of one.xhtml.
        assertEquals(listOf("The Start", "One"), state.chapters.map { it.title })
        activity.viewModel.openChapter(1)
        // Index 1 is one.xhtml, and its paragraphs are joined with a newline.
        waitFor { activity.viewModel.state.value.content == "First para.\nSecond para." }

        val broken = File(app.cacheDir, "broken.epub")
        // The .epub name alone does not make it importable; the failed parse shows
        // novel_import_failed.
        broken.writeText("not a zip")
        activity.importBook(Uri.fromFile(broken))
        waitFor { activity.viewModel.state.value.message != null }
        assertEquals(app.getString(R.string.novel_import_failed), activity.viewModel.state.value.message)
    }

    /**
     * Inserts bookSourceGroup as the first key by replacing the first "{". The source is stored
     * enabled and keyed by the mirror's base URL.
     */
    private fun storeMirror(mirror: NovelSiteServer, group: String = "") = runBlocking {
        val json = mirror.sourceJson("Mirror").replaceFirst("{", "{\"bookSourceGroup\":\"$group\",")
        NovelDatabase.getInstance(app).sourceDao().upsert(NovelSourceEntity(mirror.baseUrl, "Mirror", json, false, true, 0L))
    }

    /**
     * Picks the hit whose origin is the built-in site rather than row 0, since a stored mirror can
     * list the same book too. It waits for its five chapters.
     */
    private fun openOwnMoonLake(activity: NovelActivity): ListView {
        search(activity, "moon")
        val list = activity.findViewById<ListView>(R.id.novel_list)
        list.performItemClick(null, activity.viewModel.state.value.results.indexOfFirst { (it as SearchBook).origin == site.baseUrl }, 0)
        waitFor { activity.viewModel.state.value.chapters.size == 5 }
        return list
    }

    @Test
    fun changingTheSourceListsTheBookElsewhereAndMovesItThereWithItsShelfRow() {
        val mirror = NovelSiteServer()
        try {
            storeMirror(mirror)
            val activity = start()
            waitFor { activity.viewModel.findSource(mirror.baseUrl) != null }
            val list = openOwnMoonLake(activity)
            activity.findViewById<View>(R.id.novel_add_shelf_button).performClick()
            waitFor { activity.viewModel.state.value.inShelf }
            // Index 2 is the third chapter.
            activity.viewModel.openChapter(2)
            waitFor { activity.viewModel.state.value.screen == NavDestination.READER }
            activity.findViewById<View>(R.id.novel_change_source_button).performClick()
            // A single row lists the book on the mirror, labelled name · author · source name.
            waitFor { list.visibility == View.VISIBLE && list.adapter.count == 1 }
            assertEquals("Moon Lake · Bai Lu · Mirror", list.adapter.getItem(0))
            list.performItemClick(null, 0, 0)
            waitFor { activity.viewModel.state.value.book?.origin == mirror.baseUrl }
            // The chapter position survives the move.
            assertEquals(2, activity.viewModel.state.value.chapterIndex)
            // single() also shows the move updated the shelf row rather than adding a second one.
            val row = runBlocking { NovelDatabase.getInstance(app).shelfDao().getAll() }.single()
            assertEquals(mirror.baseUrl to 2, row.origin to row.chapterIndex)
        } finally {
            mirror.close()
        }
    }

    @Test
    fun changingTheSourceFromTheDetailsKeepsTheBookOnTheShelf() {
        val mirror = NovelSiteServer()
        try {
            storeMirror(mirror)
            val activity = start()
            waitFor { activity.viewModel.findSource(mirror.baseUrl) != null }
            val list = openOwnMoonLake(activity)
            activity.findViewById<View>(R.id.novel_add_shelf_button).performClick()
            waitFor { activity.viewModel.state.value.inShelf }
            // This time the change starts from the details screen instead of the reader.
            activity.findViewById<View>(R.id.novel_change_source_button).performClick()
            waitFor { list.adapter.count == 1 && list.adapter.getItem(0) == "Moon Lake · Bai Lu · Mirror" }
            list.performItemClick(null, 0, 0)
            waitFor { activity.viewModel.state.value.book?.origin == mirror.baseUrl }
            // The book stays on the shelf, and the single row now has the mirror as its origin.
            assertTrue(activity.viewModel.state.value.inShelf)
            assertEquals(mirror.baseUrl, runBlocking { NovelDatabase.getInstance(app).shelfDao().getAll() }.single().origin)
        } finally {
            mirror.close()
        }
    }

    @Test
    fun theSearchBoxsKeyboardActionSearches() {
        val activity = start()
        val input = activity.findViewById<EditText>(R.id.novel_search_input)
        input.setText("moon")
        // The keyboard's search action must start the same search as the button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { activity.viewModel.state.value.let { !it.loading && it.results.isNotEmpty() } }
        assertEquals(listOf("Moon Lake"), activity.viewModel.state.value.results.map { (it as SearchBook).name })
    }

    @Test
    fun cacheAllShowsTheCachedCountAndDeletingTheCacheEmptiesIt() {
        val activity = start()
        openOwnMoonLake(activity)
        activity.findViewById<View>(R.id.novel_cache_button).performClick()
        // Caching fetches all five chapters.
        waitFor { activity.viewModel.state.value.cacheState.cached == 5 }
        // The status reads name · author, the intro, then cached/total.
        assertEquals("Moon Lake · By Bai Lu\nThe story of Moon Lake.\n5/5 cached", activity.findViewById<TextView>(R.id.novel_status).text.toString())
        activity.findViewById<View>(R.id.novel_delete_cache_button).performClick()
        waitFor { activity.viewModel.state.value.cacheState.cached == 0 }
        // Deleting empties the cache but keeps the chapter total.
        assertEquals(5, activity.viewModel.state.value.cacheState.total)
    }

    @Test
    fun aCachedBookOpensAndReadsOfflineFromTheCachedListAndItsMenuDeletesTheCache() {
        val activity = start()
        val list = openOwnMoonLake(activity)
        activity.findViewById<View>(R.id.novel_cache_button).performClick()
        waitFor { activity.viewModel.state.value.cacheState.cached == 5 }
        // With the site closed, everything that follows must be read from the cache.
        site.close()
        activity.findViewById<View>(R.id.novel_cached_button).performClick()
        // A cached-list row reads name · cached/total.
        waitFor { list.adapter.count == 1 && list.adapter.getItem(0) == "Moon Lake · 5/5" }
        list.performItemClick(null, 0, 0)
        waitFor { activity.viewModel.state.value.screen == NavDestination.DETAIL && list.adapter.getItem(0) == "Chapter 1 of Moon Lake" }
        // Position 3 is the fourth chapter.
        list.performItemClick(null, 3, 3)
        waitFor { activity.viewModel.state.value.content == "Moon Lake, chapter 4, line one.\nMoon Lake, chapter 4, line two." }

        activity.findViewById<View>(R.id.novel_cached_button).performClick()
        waitFor { list.adapter.count == 1 && list.adapter.getItem(0) == "Moon Lake · 5/5" }
        // The long press opens a popup whose item with id 1 removes the cached book.
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(app.getString(R.string.novel_cache_remove), menu.menu.findItem(1).title.toString())
        // The shadow exposes the menu's click listener, so the test calls it directly with item 1.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(1))
        // The removed book's row leaves the shown list.
        waitFor { list.adapter.count == 0 && io.legado.app.help.book.BookHelp.listCachedBooks().isEmpty() }
    }

    @Test
    fun theSourceListShowsTheGroupsATapSwitchesAStoredSourceAndALongPressDeletesIt() {
        val mirror = NovelSiteServer()
        try {
            // The mirror is stored with two groups in one comma-separated string.
            storeMirror(mirror, "Fast, Mirrors")
            val activity = start()
            activity.findViewById<View>(R.id.novel_sources_button).performClick()
            val list = activity.findViewById<ListView>(R.id.novel_list)
            // Only stored sources are listed, so the built-in one gives no row.
            waitFor { list.adapter.count == 1 }
            assertEquals("Mirror", list.adapter.getItem(0))
            // The status line shows the group names, with builtin first.
            assertEquals("builtin, Fast, Mirrors", activity.findViewById<TextView>(R.id.novel_status).text.toString())
            // A tap switches it off (not searched any more) and on again.
            list.performItemClick(null, 0, 0)
            // An off source is no longer returned by findSource, so searches skip it.
            waitFor { list.adapter.getItem(0) == "Mirror (off)" && activity.viewModel.findSource(mirror.baseUrl) == null }
            list.performItemClick(null, 0, 0)
            waitFor { list.adapter.getItem(0) == "Mirror" && activity.viewModel.findSource(mirror.baseUrl) != null }
            // On a source row, a long press deletes at once, with no menu in between.
            list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
            waitFor { list.adapter.count == 0 }
            assertNull(activity.viewModel.findSource(mirror.baseUrl))
            // The source table is left empty.
            assertEquals(emptyList<Any>(), runBlocking { NovelDatabase.getInstance(app).sourceDao().getAll() })
        } finally {
            mirror.close()
        }
    }

    @Test
    fun openABookReadAChapterAndTurnToTheNext() {
        val activity = start()
        search(activity, "moon")
        val list = activity.findViewById<ListView>(R.id.novel_list)
        // Row 0 is Moon Lake, the only hit for "moon".
        list.performItemClick(null, 0, 0)
        waitFor { activity.viewModel.state.value.chapters.size == 5 }
        assertEquals(NavDestination.DETAIL, activity.viewModel.state.value.screen)
        // The details: name · author (as the test site writes it), then the intro.
        assertEquals("Moon Lake · By Bai Lu\nThe story of Moon Lake.\n0/5 cached", activity.findViewById<TextView>(R.id.novel_status).text.toString())
        // Row 0 of the chapter list opens the first chapter in the reader.
        list.performItemClick(null, 0, 0)
        waitFor { activity.viewModel.state.value.screen == NavDestination.READER }
        val content = activity.findViewById<TextView>(R.id.novel_content)
        assertEquals("Moon Lake, chapter 1, line one.\nMoon Lake, chapter 1, line two.", content.text.toString())
        // The next chapter is fetched ahead into the cache once this one shows.
        val state = activity.viewModel.state.value
        waitFor { io.legado.app.help.book.BookHelp.hasContent(state.book!!, state.chapters[1]) }
        // Only the next chapter is fetched ahead; the one after it is not.
        assertTrue(!io.legado.app.help.book.BookHelp.hasContent(state.book!!, state.chapters[2]))
        activity.findViewById<View>(R.id.novel_next_button).performClick()
        waitFor { activity.viewModel.state.value.chapterIndex == 1 && content.text.contains("chapter 2") }
        // Back: the reader to the chapters, the chapters to the hits, then the screen closes.
        activity.onBackPressedDispatcher.onBackPressed()
        // The details list shows the five chapter rows again.
        waitFor { activity.viewModel.state.value.screen == NavDestination.DETAIL && list.adapter.count == 5 }
        list.performItemClick(null, 4, 4)
        waitFor { content.text.contains("chapter 5") }
        activity.onBackPressedDispatcher.onBackPressed()
        // The first back goes from the reader to the details, and the second goes to the search
        // screen with its one hit.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { activity.viewModel.state.value.screen == NavDestination.SEARCH && list.adapter.count == 1 }
        activity.onBackPressedDispatcher.onBackPressed()
        // A back press on the search screen finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shelfAddSavesProgressThatOpeningRestoresAndRemoveDeletesTheRow() {
        val activity = start()
        search(activity, "moon")
        activity.findViewById<ListView>(R.id.novel_list).performItemClick(null, 0, 0)
        waitFor { activity.viewModel.state.value.chapters.size == 5 }
        activity.findViewById<View>(R.id.novel_add_shelf_button).performClick()
        waitFor { activity.viewModel.state.value.inShelf }
        activity.viewModel.openChapter(2)
        waitFor { activity.viewModel.state.value.screen == NavDestination.READER }
        activity.findViewById<View>(R.id.novel_next_button).performClick()
        // Index 3 is the fourth chapter, reached with one press of next from index 2.
        waitFor { activity.viewModel.state.value.chapterIndex == 3 }
        val dao = NovelDatabase.getInstance(app).shelfDao()
        val book = activity.viewModel.state.value.book!!
        // Leaving chapter 3 saves it on the shelf row.
        waitFor { runBlocking { dao.find(book.bookUrl, book.origin) }?.chapterTitle == "Chapter 3 of Moon Lake" }
        activity.findViewById<View>(R.id.novel_shelf_button).performClick()
        val list = activity.findViewById<ListView>(R.id.novel_list)
        waitFor { list.adapter.count == 1 }
        list.performItemClick(null, 0, 0)
        // The shelf row opens straight into the reader at index 2.
        waitFor { activity.viewModel.state.value.screen == NavDestination.READER && activity.viewModel.state.value.chapterIndex == 2 }
        // Found again by a search, the shelf book opens at its saved chapter.
        search(activity, "moon")
        list.performItemClick(null, 0, 0)
        waitFor { activity.viewModel.state.value.let { it.screen == NavDestination.DETAIL && it.chapters.size == 5 && it.inShelf } }
        // The details opened from a search keep the shelf row's chapter index.
        assertEquals(2, activity.viewModel.state.value.chapterIndex)
        activity.findViewById<View>(R.id.novel_shelf_button).performClick()
        waitFor { list.adapter.count == 1 }
        // A long press opens the row's menu (NovelShelfAction kind 1): details, or remove from the shelf.
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf(app.getString(R.string.novel_shelf_view_detail), app.getString(R.string.novel_shelf_remove_one)),
            (0 until menu.menu.size()).map { menu.menu.getItem(it).title.toString() })
        // Item 1 removes the book, and the wait checks that its shelf row is gone.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(1))
        waitFor { runBlocking { dao.find(book.bookUrl, book.origin) } == null }
    }

    @Test
    fun theShelfShowsFromTheSearchScreenAndABookOpenedThereKeepsItsScrollOffset() {
        // A var, because the test later starts a second screen.
        var activity = start()
        search(activity, "moon")
        activity.findViewById<ListView>(R.id.novel_list).performItemClick(null, 0, 0)
        waitFor { activity.viewModel.state.value.chapters.size == 5 }
        activity.findViewById<View>(R.id.novel_add_shelf_button).performClick()
        waitFor { activity.viewModel.state.value.inShelf }
        // Goes back to the search screen, where the shelf button lists shelf books.
        activity.onBackPressedDispatcher.onBackPressed()
        // On the search screen Shelf lists the shelf; its row opens the book in the reader, on the shelf.
        fun openFromShelf(activity: NovelActivity): Pair<View, TextView> {
            val list = activity.findViewById<ListView>(R.id.novel_list)
            // minHeight 3000 makes the chapter taller than the reader so it can scroll. The wait
            // below holds until layout applies that height.
            val content = activity.findViewById<TextView>(R.id.novel_content).apply { minHeight = 3000 }
            assertEquals(NavDestination.SEARCH, activity.viewModel.state.value.screen)
            activity.findViewById<View>(R.id.novel_shelf_button).performClick()
            // The row reads name · the saved chapter's title.
            waitFor { list.adapter.count == 1 && list.adapter.getItem(0) == "Moon Lake · Chapter 1 of Moon Lake" }
            list.performItemClick(null, 0, 0)
            waitFor { activity.viewModel.state.value.screen == NavDestination.READER && content.height == 3000 }
            assertTrue(activity.viewModel.state.value.inShelf)
            return activity.findViewById<View>(R.id.novel_reader) to content
        }
        val (reader, content) = openFromShelf(activity)
        // A long chapter scrolled half way: the offset is saved on the shelf row.
        val half = (content.height - reader.height) / 2
        reader.scrollTo(0, half)
        val dao = NovelDatabase.getInstance(app).shelfDao()
        val book = activity.viewModel.state.value.book!!
        // The offset is stored as a fraction of the scrollable range and is accepted anywhere from
        // 0.49 to 0.51.
        waitFor { runBlocking { dao.find(book.bookUrl, book.origin) }!!.scrollOffset in 0.49f..0.51f }
        // Only the first screen is destroyed here. start() replaces controller, so tearDown
        // destroys the second screen, and the first MainActivity stays in mains.
        controller!!.pause().stop().destroy()
        // Opened again on a new screen, the chapter shows at that offset.
        activity = start()
        val (again, _) = openFromShelf(activity)
        // A 1 px margin allows for rounding when the fraction is turned back into pixels.
        waitFor { again.scrollY in half - 1..half + 1 }
    }

    /** Answers as the Downloads documents provider does: the path ends in a document id, the name is a column. */
    class DownloadsProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns a single row holding the display name, whatever the uri.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("Downloads Tale.txt")) }
        /**
         * The uri's last segment, decoded as for example "msf:1234", names a file in cacheDir.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * The remaining methods are no-ops that the import does not need.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun aTxtFromTheDownloadsProviderTakesItsDisplayNameAndOpensAfterAFailedImport() {
        // Registered under the Downloads documents authority, so content URIs with it resolve to
        // this provider.
        Robolectric.setupContentProvider(DownloadsProvider::class.java, "com.android.providers.downloads.documents")
        val activity = start()
        val broken = File(app.cacheDir, "broken.epub").apply { writeText("not a zip") }
        // A failed import comes first, so the test can check that the next one clears its message.
        activity.importBook(Uri.fromFile(broken))
        waitFor { activity.viewModel.state.value.message != null }
        // The file is named by the decoded document id the provider will look up.
        File(app.cacheDir, "msf:1234").writeText("Chapter 1 Start\nFirst text.\nChapter 2 End\nSecond text.\n")
        // "%3A" decodes to ":", so lastPathSegment is "msf:1234".
        activity.importBook(Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A1234"))
        waitFor { activity.viewModel.state.value.chapters.size == 2 }
        // The book's name is the provider's display name without ".txt".
        assertEquals("Downloads Tale", activity.viewModel.state.value.book!!.name)
        assertNull(activity.viewModel.state.value.message)
        // The status line starts with the imported book's name.
        assertTrue(activity.findViewById<TextView>(R.id.novel_status).text.startsWith("Downloads Tale"))
    }

    @Test
    fun importOfATxtOver20MbIsRefusedAndASmallOneOpens() {
        val activity = start()
        val big = File(app.cacheDir, "big.txt")
        // One byte over 20 MiB. setLength sizes the file without writing any content.
        RandomAccessFile(big, "rw").use { it.setLength(20L * 1024 * 1024 + 1) }
        activity.importBook(Uri.fromFile(big))
        waitFor { activity.viewModel.state.value.message != null }
        assertEquals(app.getString(R.string.novel_import_too_large), activity.viewModel.state.value.message)
        // Nothing is loaded after the refusal.
        assertNull(activity.viewModel.state.value.book)

        val small = File(app.cacheDir, "Small Tale.txt")
        // The line before the first heading becomes a chapter of its own, which gives three
        // chapters.
        small.writeText("Preface line.\nChapter 1 Start\nFirst text.\nChapter 2 End\nSecond text.\n")
        activity.importBook(Uri.fromFile(small))
        waitFor { activity.viewModel.state.value.chapters.size == 3 }
        assertEquals("Small Tale", activity.viewModel.state.value.book!!.name)
        activity.viewModel.openChapter(2)
        // Index 2 is "Chapter 2 End", and its content is only the text below the heading.
        waitFor { activity.viewModel.state.value.content == "Second text." }
        assertTrue(activity.viewModel.state.value.screen == NavDestination.READER)
    }
}
