package unnamed

import android.content.Context
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DnsResolverTest {
    private val zone = mapOf("example.com" to "93.184.216.34")
    private val servers = mutableListOf<LocalDohServer>()

    private fun server(delayMs: Long, failStatus: Int? = null, httpStatus: Int = 200) =
        LocalDohServer(zone, delayMs, failStatus, httpStatus).also { servers += it }

    private fun useDohServers(vararg bases: String) {
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
            .putString("doh_servers", bases.joinToString(",")).commit()
        ClickSources.applyZones(context)
        DnsResolver.cachedList = null
    }

    @After
    fun tearDown() {
        servers.forEach { it.close() }
        ClickSources.dohServers = emptyList()
    }

    @Test
    fun everyServerIsAskedForExampleComAndTimedInOrder() = runBlocking {
        val slow = server(40)
        val fast = server(12)
        val dead = LocalDohServer.deadBase()
        useDohServers(slow.base, fast.base, dead)

        val batch = DnsResolver.queryAll(true)

        @Suppress("UNCHECKED_CAST")
        val results = batch.results as List<DnsResponse>
        assertFalse(batch.fromCache)
        assertEquals(listOf(slow.base, fast.base, dead), results.map { it.host })
        assertEquals("${fast.base}/dns-query", results[1].url)
        assertEquals(listOf(true, true, false), results.map { it.reachable })
        assertEquals(listOf(40L, 12L, -1L), results.map { it.latency })
        assertEquals(listOf("example.com/A/application/dns-json"), fast.asked)
    }

    @Test
    fun onlyStatusZeroOrThreeOnAnOkAnswerCountsAsReachable() = runBlocking {
        val nxdomain = LocalDohServer(emptyMap(), 5).also { servers += it }
        val servfail = server(5, failStatus = 2)
        val broken = server(5, httpStatus = 500)
        useDohServers(nxdomain.base, servfail.base, broken.base)

        @Suppress("UNCHECKED_CAST")
        val results = DnsResolver.queryAll(true).results as List<DnsResponse>

        assertEquals(listOf(true, false, false), results.map { it.reachable })
        assertEquals(listOf(null, "DNS Status 2", "HTTP 500"), results.map { it.note })
    }

    @Test
    fun resultsAreReusedForSixtySecondsUnlessForced() = runBlocking {
        val only = server(8)
        useDohServers(only.base)
        DnsResolver.queryAll(true)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(59))
        assertTrue(DnsResolver.queryAll(false).fromCache)
        assertEquals(1, only.asked.size)

        assertFalse(DnsResolver.queryAll(true).fromCache)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        assertFalse(DnsResolver.queryAll(false).fromCache)
        assertEquals(3, only.asked.size)
    }
}
