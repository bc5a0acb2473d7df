package com.renviro.app.ui.novel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.renviro.app.acceptFirstRunTerms
import com.renviro.app.freshAppDatabase
import com.renviro.app.launchMain
import com.renviro.app.waitFor
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.browser.R
import com.renviro.novel.NovelSiteServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.BuiltinSources
import unnamed.MenuActionHandler
import unnamed.NavigationEvent

/** The novel screen's controls (NovelMenuClickListener, SuspendTaskLambda2), opened from MainActivity's menu item, against the book-site stand-in. */
@RunWith(RobolectricTestRunner::class)
class NovelToolbarTest {
    private lateinit var site: NovelSiteServer
    private val controllers = ArrayList<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshAppDatabase()
        NovelDatabase.instance = null
        site = NovelSiteServer()
        app.getSharedPreferences(BuiltinSources.PREFS, 0).edit().putString(BuiltinSources.KEY_BASE_URL, site.baseUrl).commit()
        acceptFirstRunTerms()
    }

    @After
    fun tearDown() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        NovelDatabase.instance?.close()
        NovelDatabase.instance = null
        site.close()
    }

    private fun openNovel(): NovelActivity {
        val main = launchMain().also { controllers.add(it) }.get()
        MenuActionHandler(main, 6).invoke(NavigationEvent.NOVEL)
        val intent = shadowOf(main).nextStartedActivity
        val novel = Robolectric.buildActivity(NovelActivity::class.java, intent).setup().also { controllers.add(it) }.get()
        waitFor { novel.viewModel.findSource(site.baseUrl) != null }
        return novel
    }

    /** Answers the file picker the control opened with [file]. */
    private fun pick(activity: NovelActivity, file: File) {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun importingSourcesFromAFileAddsABookSourceThatIsSearched() {
        val mirror = NovelSiteServer()
        try {
            val activity = openNovel()
            val file = File(app.cacheDir, "sources.json").apply { writeText("[" + mirror.sourceJson("Mirror") + "]") }
            activity.findViewById<View>(R.id.novel_import_sources_button).performClick()
            pick(activity, file)
            waitFor { activity.viewModel.findSource(mirror.baseUrl) != null }
            assertEquals(listOf("Mirror"), activity.viewModel.state.value.sourceItems.map { it.name })
            assertEquals(mirror.baseUrl, kotlinx.coroutines.runBlocking { NovelDatabase.getInstance(app).sourceDao().getAll() }.single().sourceUrl)
        } finally {
            mirror.close()
        }
    }
}
