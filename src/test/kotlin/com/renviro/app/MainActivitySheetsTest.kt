/*
 * Checks the bottom sheets MainActivity shows (tab list, site settings, secure DNS and traffic
 * reward) by driving their views directly and then reading the state the clicks change. Each test
 * launches through started(), which records the controller for finish() and idles the main looper
 * so start-up work has run. openTabSheet taps the tab counter, and tabRow waits until the recycler
 * has bound the wanted row before returning its holder. freshState resets process-wide state
 * first, since tests in one process share the database, the permission cache and the settings
 * store.
 */
package com.renviro.app

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.robolectric.android.controller.ActivityController
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import com.renviro.browser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.ClickSources
import unnamed.DnsResolver
import unnamed.LocalDohServer
import unnamed.PermissionState
import unnamed.RewardReport
import unnamed.SitePermission
import unnamed.SitePermissionStore
import unnamed.SiteSettingsStore
import unnamed.TabListAdapter
import unnamed.TrafficReminder

/** The site-settings, secure-DNS, reward and tab sheets through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainActivitySheetsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    /**
     * Process-wide state of the tests before: the shared browser.db (their tabs), the permission
     * cache (SitePermissionStoreTest leaves example.com's camera denied) and the settings DataStore.
     */
    @Before
    fun freshState() {
        freshAppDatabase()
        SitePermissionStore.cache = null
        freshSettingsDataStore()
    }

    @After
    fun finish() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
    }

    private fun started(): MainActivity = launchMain().also { controllers.add(it) }.get().also { shadowOf(Looper.getMainLooper()).idle() }

    /** Opens the tab sheet from the bottom bar's tab count, as a tap does. */
    private fun MainActivity.openTabSheet() {
        binding.frameTabs.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The tab sheet's row at [position], once the list has laid it out. */
    private fun MainActivity.tabRow(position: Int): TabListAdapter.Holder {
        // findViewHolderForAdapterPosition returns null until the row is bound, so the wait covers
        // the sheet's layout after it opens.
        waitFor { binding.tabListRecycler.findViewHolderForAdapterPosition(position) != null }
        return binding.tabListRecycler.findViewHolderForAdapterPosition(position) as TabListAdapter.Holder
    }

    @Test
    fun aTabClosedFromTheSheetLeavesItsListAndTheLastGoesHome() {
        val a = started()
        a.openUrl("https://a.example/")
        a.openUrlInNewTab("https://b.example/", "test")
        a.openTabSheet()
        // Closing row 0 (a.example) leaves b.example alone in both the session and the adapter,
        // and the count text follows.
        a.tabRow(0).close.performClick()
        assertEquals(listOf("https://b.example/"), a.session.tabs.map { it.url })
        assertEquals(1, a.binding.tabListRecycler.adapter!!.itemCount)
        assertEquals("1 tabs", a.binding.tabListCount.text.toString())
        // Closing the last tab returns home and hides the sheet.
        a.tabRow(0).close.performClick()
        assertTrue(a.homeShowing)
        assertEquals(View.GONE, a.binding.tabBottomSheet.visibility)
    }

    @Test
    fun selectedRowsAreTheTabsCloseSelectedCloses() {
        val a = started()
        a.openUrl("https://a.example/")
        a.openUrlInNewTab("https://b.example/", "test")
        a.openUrlInNewTab("https://c.example/", "test")
        a.openTabSheet()
        // A long press starts select mode with its row; a tap then adds another row.
        a.tabRow(0).row.performLongClick()
        a.tabRow(2).row.performClick()
        // The button counts the selection: rows 0 and 2 give "Close 2".
        assertEquals("Close 2", a.binding.btnCloseSelected.text.toString())
        a.binding.btnCloseSelected.performClick()
        // Only the unselected middle tab, b.example, remains.
        assertEquals(listOf("https://b.example/"), a.session.tabs.map { it.url })
    }

    @Test
    fun siteSettingsSheetStoresTextSizeAndPermissionForThePage() {
        val a = started()
        a.openPage("https://example.com/page")
        a.showSiteSettingsSheet()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // One tap on plus stores a text zoom of 110 for the host example.com, and the sheet's
        // label shows it as 110%.
        sheet.findViewById<ImageButton>(R.id.button_site_font_plus)!!.performClick()
        assertEquals(110, SiteSettingsStore.get(a, "example.com")?.textZoom)
        assertEquals("110%", sheet.findViewById<TextView>(R.id.text_site_font_value)!!.text.toString())

        sheet.findViewById<View>(R.id.row_site_permission_camera)!!.performClick()
        assertEquals(PermissionState.ALLOW, SitePermissionStore.instance.getPermission(a, "https://example.com", SitePermission.CAMERA))
    }

    @Test
    fun dailyCapFooterNamesTheLimit() {
        val a = started()
        // With the cap reached, the footer is expected to name the 500 MB limit.
        a.updateRewardPanel(RewardReport(cardVisible = true, experimentVariant = "treatment", dailyCapReached = true, dailyLimit = 500))
        assertEquals("Daily limit of 500 MB reached", a.binding.rewardBanner.footerText.text.toString())
    }

    @Test
    fun secureDnsSheetListsTheServersItProbes() {
        val a = started()
        // Two DoH servers on 127.0.0.1 stand for the configured ones (the setting ClickSources reads).
        LocalDohServer(mapOf("example.com" to "93.184.216.34"), 10).use { one ->
            LocalDohServer(mapOf("example.com" to "93.184.216.34"), 20).use { two ->
                a.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit()
                    .putString("doh_servers", "${one.base},${two.base}").commit()
                // Applies the two servers and drops the resolver's cache so the sheet lists
                // exactly these two.
                ClickSources.applyZones(a)
                DnsResolver.cachedList = null
                a.showSecureDnsSheet()
                shadowOf(Looper.getMainLooper()).idle()
                val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
                assertTrue(sheet.isShowing)
                // The list fills once the servers are read off the main thread.
                waitFor { sheet.findViewById<RecyclerView>(R.id.recycler)!!.adapter!!.itemCount == 2 }
            }
        }
        // Empties the DoH list again so later tests do not see the closed servers.
        ClickSources.dohServers = emptyList()
    }

    @Test
    fun reminderSwitchTurnsTheRewardReminderOnAndSchedulesIt() {
        // Granted before launch, since the reminder posts notifications.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        val a = started()
        // Gives the sheet a visible reward card to open on.
        a.layoutConfig = RewardReport(cardVisible = true)
        a.showTrafficRewardSheet()
        // Setting isChecked fires the switch's change listener just as a tap would.
        ShadowDialog.getLatestDialog().findViewById<SwitchMaterial>(R.id.switch_reward_reminder)!!.isChecked = true
        // The setting is written off the main thread; the activity takes the new state after it.
        val until = System.currentTimeMillis() + 5_000
        // Polls for up to 5 s, idling the main looper on each round so the activity's posted
        // update can land.
        while (!a.layoutConfig.reminderEnabled && System.currentTimeMillis() < until) shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.layoutConfig.reminderEnabled)
        // single() requires exactly one unique work under the reminder's name, and its state must
        // be ENQUEUED.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork(TrafficReminder.WORK_NAME).get().single().state)
    }
}
