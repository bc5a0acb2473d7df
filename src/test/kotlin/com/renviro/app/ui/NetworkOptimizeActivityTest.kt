/*
 * Checks that NetworkOptimizeActivity opens on the tab index passed in the "tab" extra, with
 * TabLayout selection and currentTab agreeing, and that currentTab follows a tab picked
 * afterwards.
 */
package com.renviro.app.ui

import android.content.Intent
import com.google.android.material.tabs.TabLayout
import com.renviro.browser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkOptimizeActivityTest {
    @Test
    fun opensOnTheTabItIsStartedWithAndFollowsTheTabsPicked() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NetworkOptimizeActivity::class.java).putExtra("tab", 1)
        val activity = Robolectric.buildActivity(NetworkOptimizeActivity::class.java, intent).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs_network)
        assertEquals(1, activity.currentTab)
        assertEquals(1, tabs.selectedTabPosition)

        // Selecting tab 0 through the TabLayout updates currentTab at once, with no looper idling.
        tabs.getTabAt(0)!!.select()
        assertEquals(0, activity.currentTab)
    }
}
