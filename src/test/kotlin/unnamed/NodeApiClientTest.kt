/*
 * Runs NodeApiClient.reportTraffic against traffic-report servers on 127.0.0.1. Their base URLs
 * are written into the api_zones preferences and applied through ClickSources. Checks that nodes
 * are tried in listed order, that the node that last accepted a report is tried first next time,
 * and that a refusal ends the attempt without trying later nodes.
 */
package unnamed

import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NodeApiClientTest {
    /** A node's traffic endpoint: it keeps the reports it accepts, or answers with [status] and an error. */
    private class Node(val status: Int = 200) : AutoCloseable {
        /**
         * reports holds only the reports this node accepted. hits counts every request, accepted
         * or not.
         */
        val reports = mutableListOf<JSONObject>()
        var hits = 0
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/v1/traffic/report") { ex ->
                hits++
                val report = JSONObject(ex.requestBody.bufferedReader().readText())
                // A node accepts only when its status is 200, the method is POST and device_id has
                // at least eight characters. Otherwise it answers ok false with the report id in
                // the error.
                val answer = if (status == 200 && ex.requestMethod == "POST" && report.getString("device_id").length >= 8) {
                    reports += report
                    JSONObject().put("ok", true)
                } else {
                    JSONObject().put("ok", false).put("error", "refused ${report.optString("report_id")}")
                }
                val body = answer.toString().toByteArray()
                // The HTTP code is always the node's fixed status, so a 503 or 403 node returns
                // that code to every request.
                ex.sendResponseHeaders(status, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        val base get() = "http://127.0.0.1:${server.address.port}"
        override fun close() = server.stop(0)
    }

    private val nodes = mutableListOf<Node>()

    /**
     * Starts a fresh node per status, in the given order. Lists their bases as a comma-separated
     * base_urls value and applies it. Clears lastGoodHost so no node is preferred because of an
     * earlier call or test.
     */
    private fun useNodes(vararg status: Int): List<Node> {
        val list = status.map { Node(it) }.also { nodes += it }
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit()
            .putString("base_urls", list.joinToString(",") { it.base }).commit()
        ClickSources.applyZones(app)
        TrafficReporter.lastGoodHost.set(null)
        return list
    }

    /**
     * Stops every node made in the test and empties ClickSources.nodeBases, which would otherwise
     * stay set for the next test.
     */
    @After
    fun tearDown() {
        nodes.forEach { it.close() }
        ClickSources.nodeBases = emptyList()
    }

    @Test
    fun aReportGoesToTheFirstNodeThatAcceptsItAndThatNodeIsTriedFirstNextTime() = runBlocking {
        // The 503 node is listed first. The first report tries it, moves on to the 200 node, and
        // is stored there with the given ids and byte counts.
        val (busy, good) = useNodes(503, 200)
        assertTrue(NodeApiClient.reportTraffic("device-0001", "r-1", 1_000L, 2_000L))
        val report = good.reports.single()
        assertEquals(listOf("device-0001", "r-1", 1_000L, 2_000L), listOf(report.get("device_id"), report.get("report_id"), report.getLong("bytes_up"), report.getLong("bytes_down")))
        assertTrue(report.getString("day").matches(Regex("\\d{4}-\\d{2}-\\d{2}")))

        // The second report goes straight to the node that took the first, so busy still shows
        // only one hit.
        assertTrue(NodeApiClient.reportTraffic("device-0001", "r-2", 5L, 6L))
        assertEquals(1, busy.hits)
        assertEquals(listOf("r-1", "r-2"), good.reports.map { it.getString("report_id") })
    }

    @Test
    fun aRejectionStopsAtThatNodeAndNoNodeMeansNotSent() = runBlocking {
        // Unlike the 503 case, a 403 from the first node ends the attempt, and the 200 node after
        // it is never hit.
        val (rejecting, good) = useNodes(403, 200)
        assertFalse(NodeApiClient.reportTraffic("device-0001", "r-3", 1L, 1L))
        assertEquals(0, good.hits)
        assertEquals(1, rejecting.hits)

        // With a single 500 node, the report is tried once and reported as not sent.
        val (down) = useNodes(500)
        assertFalse(NodeApiClient.reportTraffic("device-0001", "r-4", 1L, 1L))
        assertEquals(1, down.hits)
    }
}
