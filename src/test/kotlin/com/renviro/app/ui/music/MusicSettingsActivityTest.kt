package com.renviro.app.ui.music

import android.os.Looper
import android.text.format.Formatter
import android.widget.TextView
import com.renviro.app.data.music.MusicDatabase
import com.renviro.app.data.music.MusicDownloadEntity
import com.renviro.browser.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.MusicCache

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicSettingsActivityTest {
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun showsStorageThenClearsTheCacheAndDeletesAllDownloads() {
        val app = RuntimeEnvironment.getApplication()
        val db = MusicDatabase.getInstance(app)
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        val cached = File(MusicCache.cacheDir(app), "kw_1.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1500)) }
        val downloaded = File(MusicCache.downloadDir(app), "kw_2.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3000)) }
        runBlocking {
            db.downloadDao().upsert(
                MusicDownloadEntity("kw_2", "kw", "2", "B", "S", "A", null, null, null, null, null, "{}", downloaded.path, 3000, 1)
            )
        }
        fun usage(cache: Long, downloads: Long) =
            app.getString(R.string.music_storage_usage, Formatter.formatShortFileSize(app, cache), Formatter.formatShortFileSize(app, downloads))

        val activity = Robolectric.buildActivity(MusicSettingsActivity::class.java).setup().get()
        val text = activity.findViewById<TextView>(R.id.storage_usage_text)
        waitFor { text.text.toString() == usage(1500, 3000) }
        assertEquals(usage(1500, 3000), text.text.toString())

        activity.findViewById<android.view.View>(R.id.clear_cache_button).performClick()
        waitFor { text.text.toString() == usage(0, 3000) }
        assertFalse(cached.exists())
        assertEquals(app.getString(R.string.music_storage_cache_cleared), ShadowToast.getTextOfLatestToast())

        activity.findViewById<android.view.View>(R.id.delete_all_button).performClick()
        waitFor { text.text.toString() == usage(0, 0) }
        assertFalse(downloaded.exists())
        assertNull(runBlocking { db.downloadDao().find("kw_2") })
    }
}
