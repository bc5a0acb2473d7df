/*
 * Drives the network screen under Robolectric: the secure-DNS tab fed from a stored server list,
 * the VPN line tab, and the resolver's shared line probe. Real local sockets answer or refuse the
 * probes, so the latencies and reachability they report are genuine. Each test polls the main
 * looper until the UI settles. tearDown closes the servers and clears the static server lists and
 * caches, so one test's servers never reach the next.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.ui.NetworkOptimizeActivity
import com.renviro.browser.R
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The network tabs: secure-DNS servers probed on 127.0.0.1, the fastest marked, a pick saved; a
 * VPN line picked is saved in its https form; a line probe that joins one in flight gets each line.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SecureDnsFragmentTest {
    /**
     * Holds every server a test starts, so tearDown can close it even when an assertion fails
     * first.
     */
    private val servers = mutableListOf<LocalDohServer>()

    @Before
    fun freshSettings() = com.renviro.app.freshSettingsDataStore()

    @After
    fun tearDown() {
        servers.forEach { it.close() }
        // ClickSources.dohServers and DnsResolver.cachedList are static and outlive a test, so
        // both are reset here.
        ClickSources.dohServers = emptyList()
        DnsResolver.cachedList = null
    }

    /**
     * Stores the bases comma-joined under doh_servers in the api_zones prefs and applies them. It
     * clears the resolver's cached list so the new one is read. It then opens
     * NetworkOptimizeActivity on tab 1 and waits until loading is over and there is one row per
     * base.
     */
    private fun openDnsTab(vararg bases: String): SecureDnsFragment {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit()
            .putString("doh_servers", bases.joinToString(",")).commit()
        ClickSources.applyZones(app)
        DnsResolver.cachedList = null
        val intent = Intent(app, NetworkOptimizeActivity::class.java).putExtra("tab", 1)
        val activity = Robolectric.buildActivity(NetworkOptimizeActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.network_content) as SecureDnsFragment
        awaitMain { !fragment.loading && fragment.adapter.itemCount == bases.size }
        return fragment
    }

    /**
     * Each round idles the main looper and then checks. The sleep gives probes on other threads
     * time to finish. Up to 2000 rounds of 10 ms means about 20 seconds of sleeping before it
     * throws.
     */
    private fun awaitMain(done: () -> Boolean) {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * On the DNS tab every adapter item is a DnsEntry, so the unchecked cast holds here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(fragment: SecureDnsFragment) = (0 until fragment.adapter.itemCount).map {
        fragment.adapter.items[it] as DnsEntry
    }

    @Test
    fun probesEveryServerAndMarksOnlyTheFastestReachableOne() {
        // The second argument is the reply delay, so this server answers in about 300 ms and the
        // next one in about 10 ms.
        val slow = LocalDohServer(mapOf("example.com" to "93.184.216.34"), 300).also { servers += it }
        val fast = LocalDohServer(mapOf("example.com" to "93.184.216.34"), 10).also { servers += it }
        // This base has a port that no server listens on, so its probe fails and it sorts first
        // with latency -1.
        val dead = LocalDohServer.deadBase()

        val rows = rows(openDnsTab(slow.base, fast.base, dead))

        // Sorted by latency: the dead server (-1) first, then 10 ms, then 300 ms.
        assertEquals(listOf(dead, fast.base, slow.base), rows.map { it.name })
        assertEquals(listOf(false, true, true), rows.map { it.available })
        // Only the fastest server that answered is highlighted. The dead one is neither available
        // nor highlighted.
        assertEquals(listOf(false, true, false), rows.map { it.highlighted })
        assertTrue(rows.none { it.probing })
    }

    @Test
    fun pickingAServerSavesItTurnsSecureDnsOnAndSaysSo() = runBlocking {
        val only = LocalDohServer(mapOf("example.com" to "93.184.216.34"), 5).also { servers += it }
        val fragment = openDnsTab(only.base)
        val row = rows(fragment).single()

        // The callback built with 3 acts as a tap on the row. The save runs asynchronously, so the
        // toast is awaited before reading settings.
        AdapterCallback(fragment, 3).invoke(row)
        awaitMain { ShadowToast.getLatestToast() != null }

        val settings = fragment.settingsRepo.settings.first()
        assertTrue(settings.dohEnabled)
        // The saved URL is the base with /dns-query appended.
        assertEquals("${only.base}/dns-query", settings.dohUrl)
        assertEquals(fragment.getString(R.string.secure_dns_switched_toast, only.base), ShadowToast.getTextOfLatestToast())
        assertTrue(rows(fragment).single().selected)

        // Picking it again changes nothing and says it is already chosen.
        ShadowToast.reset()
        AdapterCallback(fragment, 3).invoke(rows(fragment).single())
        awaitMain { ShadowToast.getLatestToast() != null }
        assertEquals(fragment.getString(R.string.secure_dns_already_selected), ShadowToast.getTextOfLatestToast())
        // The repeat pick leaves the URL from the first pick in place.
        assertFalse(fragment.settingsRepo.settings.first().dohUrl.isBlank())
    }

    @Test
    fun pickingAVpnLineSavesItsHttpsAddressAndSelectsItsRow() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // A base with no listener gives a port that refuses connections, so this line's probe
        // fails.
        val port = LocalDohServer.deadBase().substringAfterLast(':')
        val url = "https://127.0.0.1:$port/"
        app.getSharedPreferences("vpn_lines", Context.MODE_PRIVATE).edit().putString("default_urls", url).commit()
        // Clearing the cached lines makes the screen read the default_urls just stored.
        RemoteConfigCache.vpnLines = null
        // Without a tab extra the activity opens on the tab whose fragment is ProbeListFragment.
        val activity = Robolectric.buildActivity(NetworkOptimizeActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.network_content) as ProbeListFragment
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.recycler).adapter as RowAdapter
        awaitMain { !fragment.loading && adapter.itemCount > 0 }
        val row = adapter.items.map { it as VpnLineItem }.first { it.url == url }

        AdapterCallback(fragment, 9).invoke(row)
        awaitMain { ShadowToast.getLatestToast() != null }

        // The setting keeps the line's full https URL, not only its host.
        assertEquals(url, SettingsRepository(app).settings.first().vpnLineId)
        assertTrue(adapter.items.map { it as VpnLineItem }.first { it.url == url }.selected)
        // The line did not answer the probe, so the toast says it is not reachable.
        assertEquals(
            app.getString(R.string.vpn_line_switched_unavailable_toast, "127.0.0.1"),
            ShadowToast.getTextOfLatestToast(),
        )
    }

    @Test
    fun aLineProbeThatJoinsAnotherInFlightStillGetsEachOfItsLines() {
        // This listener, with a backlog of 1, accepts the first probe's connection and never
        // replies, so that probe stays in flight until the socket is closed.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { held ->
            LocalLineServer(5).use { line ->
                val heldUrl = "https://127.0.0.1:${held.localPort}/"
                runBlocking {
                    val first = async(Dispatchers.IO) { MusicUrlResolver.fetchMusicUrls(listOf(VpnLine("", heldUrl)), true) }
                    // accept blocks until the first probe has connected, so the second call below
                    // is sure to find it in flight.
                    val probing = held.accept()
                    // Runs up to its wait on the first probe, which is still connecting.
                    val joined = async(start = CoroutineStart.UNDISPATCHED) {
                        MusicUrlResolver.fetchMusicUrls(listOf(VpnLine("", heldUrl), VpnLine("", line.url)), false)
                    }
                    // Closing the accepted socket and the listener makes the held probe fail. That
                    // releases the first call and the one that joined it.
                    probing.close()
                    held.close()

                    val rows = joined.await().sources
                    // The joined call returns both of its lines in order. The held one is
                    // unreachable and the live line is reachable, while the first call reports
                    // only its own line.
                    assertEquals(listOf(heldUrl, line.url), rows.map { it.url })
                    assertEquals(listOf(false, true), rows.map { it.reachable })
                    assertEquals(listOf(heldUrl), first.await().sources.map { it.url })
                }
            }
        }
    }
}
