/*
 * Checks VpnTrafficReporter.reportTraffic against a local node serving the traffic report
 * endpoint. It posts the growth of TrafficStats' totals beyond the sent_up and sent_down watermark
 * kept in the vpn_traffic_report preferences. The watermark moves only when the node accepts. The
 * node address reaches the reporter through the api_zones preferences and ClickSources.applyZones.
 */
package unnamed

import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VpnTrafficReporterTest {
    @Test
    fun usedTrafficIsReportedPastItsWatermarkWhichMovesOnlyOnSuccess() = runBlocking {
        var accept = true
        val received = mutableListOf<Pair<Long, Long>>()
        // While accept is false, the node answers 503 with ok false and records nothing.
        val node = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/v1/traffic/report") { ex ->
                val report = JSONObject(ex.requestBody.bufferedReader().readText())
                if (accept) received += report.getLong("bytes_up") to report.getLong("bytes_down")
                val body = JSONObject().put("ok", accept).toString().toByteArray()
                ex.sendResponseHeaders(if (accept) 200 else 503, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val app = RuntimeEnvironment.getApplication()
            app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit()
                .putString("base_urls", "http://127.0.0.1:${node.address.port}").commit()
            ClickSources.applyZones(app)
            val sent = app.getSharedPreferences("vpn_traffic_report", Context.MODE_PRIVATE)
            // A zero last report time keeps the first call from being held back by an earlier
            // report.
            VpnTrafficReporter.lastReportRealtime.set(0L)
            TrafficStats.totalUp.set(50_000L)
            TrafficStats.totalDown.set(100_000L)

            // The watermark starts empty, so the whole 50 000 up and 100 000 down is sent and then
            // becomes the watermark.
            VpnTrafficReporter.reportTraffic(app, false)
            assertEquals(listOf(50_000L to 100_000L), received)
            assertEquals(50_000L to 100_000L, sent.getLong("sent_up", -1) to sent.getLong("sent_down", -1))

            // A small amount right after a report waits; a forced report sends it.
            TrafficStats.totalDown.set(110_000L)
            VpnTrafficReporter.reportTraffic(app, false)
            assertEquals(1, received.size)
            accept = false
            VpnTrafficReporter.reportTraffic(app, true)
            // The rejected forced report leaves the watermark at 100 000.
            assertEquals(100_000L, sent.getLong("sent_down", -1))
            accept = true
            VpnTrafficReporter.reportTraffic(app, true)
            // The accepted report carries only the growth past the watermark: 0 up and 110 000 -
            // 100 000 = 10 000 down.
            assertEquals(0L to 10_000L, received.last())
            assertEquals(110_000L, sent.getLong("sent_down", -1))
        } finally {
            node.stop(0)
            // nodeBases is shared state, so it is emptied for later tests.
            ClickSources.nodeBases = emptyList()
        }
    }
}
