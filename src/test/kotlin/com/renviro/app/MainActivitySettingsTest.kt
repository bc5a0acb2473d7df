/*
 * Drives MainActivity under Robolectric to check how stored settings, the menu editor, the
 * launcher shortcuts and the network screens reach it. Most tests invoke the activity's handlers
 * directly and then read the next intent that was started off the shadow application. Each test
 * launches through started(), which records the controller so finish() can tear it down. Before
 * that, freshState() resets the shared database and the settings DataStore and marks the first
 * launch done. Several tests swap process-wide singletons (DoH lists, caches, night mode, the ECH
 * fallback) and restore them in finally blocks so later tests in the same process start clean.
 */
package com.renviro.app

import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import java.time.Duration
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import unnamed.ClickSources
import unnamed.DnsEntry
import unnamed.DnsResolver
import unnamed.EchDirectFallback
import unnamed.LocalDohServer
import unnamed.RowAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.robolectric.shadows.ShadowDialog
import unnamed.NetworkErrorBackoff
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.datastore.preferences.core.edit
import com.renviro.app.ech.EchDaemonService
import com.renviro.app.ui.CustomizeMenuActivity
import com.renviro.app.ui.HistoryActivity
import com.renviro.app.ui.NetworkOptimizeActivity
import com.renviro.app.ui.QrScanActivity
import com.renviro.app.ui.SettingsActivity
import com.renviro.app.ui.UninstallRetentionActivity
import com.renviro.browser.R
import android.widget.CheckBox
import android.widget.LinearLayout
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import unnamed.LatencyProbeCache
import unnamed.LatencyText
import unnamed.LifecycleCallbacks
import unnamed.LocalLineServer
import unnamed.RemoteConfigCache
import unnamed.TrafficFormatter
import unnamed.TrafficStats
import unnamed.MainActivityClickListener
import unnamed.MenuActionHandler
import unnamed.NavigationEvent
import unnamed.SettingsRepository

/** Settings, the menu editor, the launcher shortcuts and the network screens as MainActivity reaches them. */
@RunWith(RobolectricTestRunner::class)
class MainActivitySettingsTest {
    /**
     * The Robolectric application; every SharedPreferences file and system service used here is
     * taken from it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Seeds and reads the settings DataStore that the activity reads at start, so a test can set a
     * layout before launch and check what the activity wrote back.
     */
    private val repo = SettingsRepository(app)
    /**
     * Every controller launched by these tests, kept so finish() can pause, stop and destroy each
     * one.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun freshState() {
        // Starts from an empty app database and settings store, so menu layouts and migration
        // flags from earlier tests do not apply.
        freshAppDatabase()
        runBlocking { repo.clearAll() }
        // commit() writes synchronously, so the activity created next already reads
        // first_launch_completed as true.
        app.getSharedPreferences("analytics_consent", 0).edit().putBoolean("first_launch_completed", true).commit()
    }

    @After
    fun finish() {
        // runCatching lets teardown continue past a controller whose lifecycle step throws, so one
        // failure does not leave the others running.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        // Clears the store again so nothing written during this test reaches whatever runs next in
        // the process.
        runBlocking { repo.clearAll() }
    }

    /**
     * Defaults to a plain ACTION_MAIN intent; the shortcut tests pass their own intent so that the
     * activity's routing at creation runs on it.
     */
    private fun started(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity = launchMain(intent).also { controllers.add(it) }.get()

    /**
     * Started intents are queued on the shadow application; idling first lets posted work, such as
     * a handler's startActivity, run before the head of the queue is taken. Returns null when
     * nothing was started.
     */
    private fun nextStarted(): Intent? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    /** The screens started since the last call (the first start also asks for the notification permission). */
    private fun startedScreens(): List<String?> =
        generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()

    @Test
    fun theMenuOpensSettingsAndTheMenuEditorWhoseLayoutTheNextStartShows() {
        val a = started()
        // Waiting for the HISTORY item means the menu has finished building before its handlers
        // are invoked.
        waitFor { a.browserMenu.getItemView(NavigationEvent.HISTORY) != null }
        // Invoking the handler as the menu would sends SETTINGS straight to the settings screen.
        MenuActionHandler(a, 6).invoke(NavigationEvent.SETTINGS)
        assertEquals(SettingsActivity::class.java.name, nextStarted()?.component?.className)

        MenuActionHandler(a, 6).invoke(NavigationEvent.CUSTOMIZE_MENU)
        val editorIntent = nextStarted()!!
        assertEquals(CustomizeMenuActivity::class.java.name, editorIntent.component?.className)
        // Replays the editor's intent into a real CustomizeMenuActivity so that its checkbox list
        // can be driven.
        val editor = Robolectric.buildActivity(CustomizeMenuActivity::class.java, editorIntent).setup().also { controllers.add(it) }.get()
        val list = editor.findViewById<LinearLayout>(R.id.customize_menu_list)
        // The list holds one row per NavigationEvent in ordinal order, which is why the HISTORY
        // row is fetched by its ordinal.
        waitFor { list.childCount == NavigationEvent.entries.size }
        // Clicking HISTORY's checkbox is expected to store it as the only hidden item; the write
        // is asynchronous, hence the wait on MENU_HIDDEN.
        list.getChildAt(NavigationEvent.HISTORY.ordinal).findViewById<CheckBox>(R.id.check_menu_item).performClick()
        waitFor { runBlocking { repo.dataStore.data.first()[SettingsRepository.MENU_HIDDEN] } == "HISTORY" }

        // A new activity reads the stored layout at start. BOOKMARKS appearing shows the menu was
        // built, and only after that does HISTORY's absence mean anything.
        val next = started()
        waitFor { next.browserMenu.getItemView(NavigationEvent.BOOKMARKS) != null }
        assertNull(next.browserMenu.getItemView(NavigationEvent.HISTORY))
    }

    @Test
    fun aHiddenSecureDnsItemIsMovedBehindAdBlockOnceOnly() {
        // Seeds an older layout in which SECURE_DNS is hidden and SECURE_DNS_MIGRATED is still
        // unset, since clearAll ran before.
        runBlocking {
            repo.dataStore.edit {
                it[SettingsRepository.MENU_VISIBLE] = "HISTORY,ADBLOCK,SETTINGS"
                it[SettingsRepository.MENU_HIDDEN] = "SECURE_DNS"
            }
        }
        val a = started()
        // Waiting for SECURE_DNS itself shows that the start-up migration moved it into the
        // visible list.
        waitFor { a.browserMenu.getItemView(NavigationEvent.SECURE_DNS) != null }
        val stored = runBlocking { repo.dataStore.data.first() }
        // Worked example: visible "HISTORY,ADBLOCK,SETTINGS" becomes
        // "HISTORY,ADBLOCK,SECURE_DNS,SETTINGS", with the item placed right after ADBLOCK;
        // startsWith allows further items appended after it.
        assertTrue(stored[SettingsRepository.MENU_VISIBLE]!!.startsWith("HISTORY,ADBLOCK,SECURE_DNS,SETTINGS"))
        // The flag records that the move happened, and with it set the next start does not repeat
        // the move.
        assertEquals(true, stored[SettingsRepository.SECURE_DNS_MIGRATED])

        // Hidden again by the user, it stays hidden at the next start.
        runBlocking { repo.dataStore.edit { it[SettingsRepository.MENU_VISIBLE] = "HISTORY"; it[SettingsRepository.MENU_HIDDEN] = "SECURE_DNS" } }
        val next = started()
        // The wait is on HISTORY, not SECURE_DNS, because SECURE_DNS must not appear; its absence
        // is checked once the menu is built.
        waitFor { next.browserMenu.getItemView(NavigationEvent.HISTORY) != null }
        assertNull(next.browserMenu.getItemView(NavigationEvent.SECURE_DNS))
    }

    @Test
    fun theLauncherShortcutsArePublishedAndEachOpensWhatItNames() {
        // Read before any activity in this test starts; sorting by rank makes the id check cover
        // their order as well.
        val shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app).sortedBy { it.rank }
        assertEquals(listOf("scan", "search", "history", "uninstall"), shortcuts.map { it.id })
        fun open(id: String): MainActivity {
            // Copies the shortcut's intent so that starting it leaves the published one untouched;
            // every shortcut must target MainActivity, which then opens the named screen.
            val intent = Intent(shortcuts.first { it.id == id }.intent)
            assertEquals(MainActivity::class.java.name, intent.component?.className)
            return started(intent)
        }

        open("history")
        // startedScreens drains the whole queue, so each following check sees only what its own
        // open started.
        assertTrue(HistoryActivity::class.java.name in startedScreens())
        open("uninstall")
        assertTrue(UninstallRetentionActivity::class.java.name in startedScreens())
        open("scan")
        assertTrue(QrScanActivity::class.java.name in startedScreens())
        val search = open("search")
        // The search shortcut opens no other screen and focuses the address field instead; focus
        // may come after layout, hence the wait.
        waitFor { search.binding.searchInput.hasFocus() }
    }

    @Test
    fun theUninstallShortcutShowsTheRetentionDialogWhoseConfirmOpensTheAppsSystemPage() {
        started(Intent(MainActivity.ACTION_SHORTCUT_UNINSTALL))
        // The uninstall action goes through MainActivity, which may start other screens too, so
        // the queue is searched for the retention screen rather than taking its head.
        val screen = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == UninstallRetentionActivity::class.java.name }
        // Replays that intent into a real activity, which shows its dialog during setup.
        val retention = Robolectric.buildActivity(UninstallRetentionActivity::class.java, screen).setup().also { controllers.add(it) }.get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The system page is read from the retention activity's own shadow after the positive
        // button is clicked.
        val system = shadowOf(retention).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.action)
        // Confirming opens the app details page for this package and also finishes the retention
        // screen.
        assertEquals("package:com.renviro.browser", system.dataString)
        assertTrue(retention.isFinishing)
    }

    @Test
    fun theNetworkScreensOpenOnTheirTabsAndResumingStartsTheEchDaemon() {
        // BrowserApp registers these callbacks once a process (EchDaemonService.stopFlag); each
        // test has its own application, so register them here when an earlier test took the flag.
        if (!EchDaemonService.stopFlag.compareAndSet(false, true)) app.registerActivityLifecycleCallbacks(LifecycleCallbacks.DEFAULT)
        val a = started()
        // Idling lets work posted by start and resume run before the started service is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(EchDaemonService::class.java.name, shadowOf(app).nextStartedService?.component?.className)

        // Long-pressing the secure-DNS item opens the DNS tab; the home VPN card opens the lines tab.
        MenuActionHandler(a, 7).invoke(NavigationEvent.SECURE_DNS)
        val dns = nextStarted()
        assertEquals(NetworkOptimizeActivity::class.java.name, dns?.component?.className)
        // A default of -1 tells a missing extra apart from tab 0; tab 1 is the DNS tab.
        assertEquals(1, dns!!.getIntExtra("tab", -1))
        // The card's root view is passed in as the view that was tapped.
        MainActivityClickListener(a, 3).onClick(a.binding.vpnStats.root)
        val lines = nextStarted()
        assertNotNull(lines)
        // Tab 0 is the lines tab.
        assertEquals(0, lines!!.getIntExtra("tab", -1))
    }

    @Test
    fun theHomeVpnCardShowsTheTrafficTheSavedLineAndItsLatency() {
        // use closes the local line server even when an assertion fails.
        LocalLineServer(40).use { line ->
            app.getSharedPreferences("vpn_lines", 0).edit().putString("default_urls", line.url).commit()
            // Points the line list at the local server and clears the cached remote copy, so the
            // saved line is looked up in these prefs.
            RemoteConfigCache.vpnLines = null
            runBlocking { repo.update { it.copy(vpnLineId = line.url) } }
            // Holding TrafficStats.lock keeps any other counter update from interleaving with
            // these writes.
            synchronized(TrafficStats.lock) {
                TrafficStats.todayUp.set(1024L * 1024); TrafficStats.todayDown.set(1024L * 1024)
                TrafficStats.totalUp.set(3L * 1024 * 1024); TrafficStats.totalDown.set(3L * 1024 * 1024)
                TrafficStats.baseUp.set(1024L * 1024); TrafficStats.offsetUp.set(0); TrafficStats.baseDown.set(0); TrafficStats.offsetDown.set(0)
                // Stamps the counters with the supplier's current date so they count as today's.
                TrafficStats.todayDate.set(TrafficStats.dateSupplier.invoke() as String)
            }
            val a = started()
            val card = a.binding.vpnStats
            // A probe that joined one still running from before (the prober shares one fetch) may
            // lack this line; the card probes again when drawn again, as on the next return home.
            val deadline = System.currentTimeMillis() + 40_000
            while (card.primaryValue.text.toString() == a.getString(R.string.home_vpn_stats_latency_unknown)) {
                check(System.currentTimeMillis() < deadline) { "no latency shown" }
                // Each round idles the main looper twenty times, 25 ms apart (about half a
                // second), so the background probe can finish before the card is redrawn.
                repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(25) }
                a.updateVpnStats()
            }

            // single() requires exactly one cached probe result for this line's host.
            val probe = LatencyProbeCache.results()!!.single { RemoteConfigCache.isSameHost(it.url, line.url) }
            assertTrue(probe.reachable)
            // Building the expected label with LatencyText ties the check to the probe's latency
            // instead of to fixed text.
            assertEquals(LatencyText.label(a, true, probe.latencyMs, false), card.primaryValue.text.toString())
            // The secondary value is the line's host.
            assertEquals("127.0.0.1", card.secondaryValue.text.toString())
            // mb turns a MiB count into bytes before formatting; for example, 2 becomes 2,097,152
            // bytes.
            val mb = { n: Long -> TrafficFormatter.format(n * 1024 * 1024) }
            // The expected 6 MB matches total up plus down (3 + 3 MiB), and 2 MB matches today's
            // up plus down (1 + 1 MiB).
            assertEquals(a.getString(R.string.home_vpn_stats_traffic, mb(2), mb(1), mb(6)), card.tertiaryValue.text.toString())
        }
    }

    @Test
    fun theStoredDarkModeIsAppliedAtStartUpAndAnUnknownOneFollowsTheSystem() {
        val prefs = app.getSharedPreferences(SettingsRepository.PREFS_NAME, 0)
        try {
            // BrowserApp's start-up reads the plain pref (sync mirrors the DataStore into it later).
            prefs.edit().putString("dark_mode", "on").commit()
            (app as BrowserApp).onCreate()
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
            // An unrecognised value is expected to fall back to following the system.
            prefs.edit().putString("dark_mode", "purple").commit()
            // Calling onCreate again on the live application reruns start-up with the new value.
            app.onCreate()
            assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        } finally {
            // Night mode is process-wide in AppCompatDelegate, so it is restored for the tests
            // that follow.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    @Test
    fun theEchTroubleNoticeShowsAtMostOnceAMinuteAndItsFixOpensTheDnsTab() {
        // Resets the fallback and the backoff generation left by earlier tests, so neither counts
        // toward this notice.
        EchDirectFallback.reset(app)
        NetworkErrorBackoff.generation = 0
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the active network the INTERNET capability before the error report arrives.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        try {
            val a = started()
            // A device has been up for more than the notice's minute.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
            // Reporting page errors activates the fallback; idling lets the notice appear on the
            // activity.
            EchDirectFallback.activate(app, "page_errors")
            shadowOf(Looper.getMainLooper()).idle()
            val notice = a.echSnackbar!!
            assertEquals(a.getString(R.string.ech_node_trouble_snackbar),
                notice.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())

            // Within the minute a second report shows nothing new.
            a.showEchTroubleSnackbar()
            // assertSame checks that the very same Snackbar instance is still shown, so no second
            // notice was made.
            assertSame(notice, a.echSnackbar)

            // Tapping the notice's action opens the fix screen.
            notice.view.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
            val fix = nextStarted()
            assertEquals(NetworkOptimizeActivity::class.java.name, fix?.component?.className)
            assertEquals(1, fix!!.getIntExtra("tab", -1))
        } finally {
            // Resets the fallback even on failure so the activation does not reach later tests.
            EchDirectFallback.reset(app)
        }
    }

    @Test
    fun theQuickSecureDnsSheetProbesTheServersMarksTheFastestAndSavesThePick() {
        // Both servers answer from the same one-record zone and differ only in the number passed
        // after it; the server given 10 is the one expected to be highlighted.
        val zone = mapOf("example.com" to "93.184.216.34")
        LocalDohServer(zone, 300).use { slow ->
            LocalDohServer(zone, 10).use { fast ->
                app.getSharedPreferences("api_zones", 0).edit().putString("doh_servers", "${slow.base},${fast.base}").commit()
                // Points the DoH list at the two local servers (slow first), applies it, and drops
                // the resolver's cached list so the sheet reads the new one.
                ClickSources.applyZones(app)
                DnsResolver.cachedList = null
                try {
                    val a = started()
                    MenuActionHandler(a, 6).invoke(NavigationEvent.SECURE_DNS)
                    shadowOf(Looper.getMainLooper()).idle()
                    val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
                    val recycler = sheet.findViewById<RecyclerView>(R.id.recycler)!!
                    val adapter = recycler.adapter as RowAdapter
                    fun rows() = adapter.items.map { it as DnsEntry }
                    // Waits until both rows have finished probing and are reachable before
                    // checking which one is highlighted.
                    waitFor { rows().size == 2 && rows().none { it.probing } && rows().all { it.available } }
                    // Exactly one row is highlighted, and it is the fast server.
                    assertEquals(listOf(fast.base), rows().filter { it.highlighted }.map { it.name })

                    // Measuring and laying the list out by hand creates the view holder that the
                    // click needs.
                    recycler.measure(1000, 2000); recycler.layout(0, 0, 1000, 2000)
                    val fastRow = rows().indexOfFirst { it.name == fast.base }
                    recycler.findViewHolderForAdapterPosition(fastRow)!!.itemView.performClick()
                    // Picking a row enables DoH and stores the server's base with /dns-query
                    // appended.
                    waitFor { runBlocking { repo.settings.first() }.let { it.dohEnabled && it.dohUrl == "${fast.base}/dns-query" } }

                    // The sheet's "all" opens the network screen on its DNS tab.
                    MenuActionHandler(a, 6).invoke(NavigationEvent.SECURE_DNS)
                    shadowOf(Looper.getMainLooper()).idle()
                    (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<android.view.View>(R.id.button_all)!!.performClick()
                    val all = nextStarted()
                    assertEquals(NetworkOptimizeActivity::class.java.name, all?.component?.className)
                    assertEquals(1, all!!.getIntExtra("tab", -1))
                } finally {
                    // Restores the DoH list and the resolver cache so later tests in the process
                    // see no local servers.
                    ClickSources.dohServers = emptyList()
                    DnsResolver.cachedList = null
                }
            }
        }
    }
}
