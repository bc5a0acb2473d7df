/*
 * Launches MainActivity with the music_feature preference's enabled flag on or off. It checks
 * whether the home shortcut tile and the browser menu item for NavigationEvent.MUSIC exist and
 * start MusicActivity. Each test starts from freshAppDatabase with the first-run terms accepted;
 * finish() tears down the launched activities and clears the flag.
 */
package com.renviro.app.ui.music

import com.renviro.app.acceptFirstRunTerms
import com.renviro.app.freshAppDatabase
import com.renviro.app.launchMain
import android.view.View
import android.widget.TextView
import com.renviro.app.MainActivity
import com.renviro.browser.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.MenuActionHandler
import unnamed.NavigationEvent

/** The music screen opens from MainActivity's home tile and menu item; the music switch hides both. */
@RunWith(RobolectricTestRunner::class)
class MusicEntryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun freshDatabase() {
        freshAppDatabase()
        acceptFirstRunTerms()
    }

    @After
    fun finish() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        app.getSharedPreferences("music_feature", 0).edit().clear().commit()
    }

    private fun started(musicEnabled: Boolean): MainActivity {
        // commit() writes before launch, so MainActivity reads the flag as it starts.
        app.getSharedPreferences("music_feature", 0).edit().putBoolean("enabled", musicEnabled).commit()
        val a = launchMain().also { controllers.add(it) }.get()
        ShadowLooper.idleMainLooper()
        // Drops the activities started during launch, so nextStartedActivity afterwards is the one
        // a tap starts.
        shadowOf(a).clearNextStartedActivities()
        return a
    }

    private fun MainActivity.musicTile(): View? {
        val grid = binding.recyclerHomeShortcuts
        // The grid binds its tiles only after a measure and layout. A tile is then picked by its
        // label matching music_title, or null if none does.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 3000)
        val title = getString(R.string.music_title)
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .firstOrNull { tile -> (tile.findViewById<TextView>(R.id.shortcut_label)?.text?.toString()) == title }
    }

    @Test
    fun homeTileAndMenuItemOpenTheMusicScreen() {
        val a = started(true)
        a.musicTile()!!.performClick()
        assertEquals(MusicActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.browserMenu.getItemView(NavigationEvent.MUSIC)!!.performClick()
        assertEquals(MusicActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun switchedOffMusicHidesTileAndMenuItemAndSaysSo() {
        val a = started(false)
        // The NIGHT item shows the menu was built, so a missing MUSIC item comes from the switch
        // rather than an empty menu.
        assertNotNull(a.browserMenu.getItemView(NavigationEvent.NIGHT))
        assertNull(a.browserMenu.getItemView(NavigationEvent.MUSIC))
        assertNull(a.musicTile())
        // Invoking the handler directly tests the MUSIC event itself: it starts nothing and toasts
        // music_disabled.
        MenuActionHandler(a, 6).invoke(NavigationEvent.MUSIC)
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(a.getString(R.string.music_disabled), ShadowToast.getTextOfLatestToast())
    }
}
