/*
 * Checks how upload payloads are built. buildBatch returns gzip-compressed JSON holding a batch id
 * and its events, and serializeProperties turns a property map into compact JSON, or null when the
 * result is too large.
 */
package unnamed

import com.renviro.app.analytics.AnalyticsEventEntity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnalyticsPayloadsTest {
    /**
     * The entity is built by position, and only the properties text changes between uses.
     */
    private fun event(properties: String) = AnalyticsEventEntity(
        1, "e1", "session_start", "2026-01-01T00:00:00Z", null, "user", 1, properties, 0, 0, 0, 0,
        "i1", "1.4.1", 46, "1.4.1", 46, null, null, "fresh_install", "com.renviro.browser", "web", "en-US", 0, 35,
    )

    @Test
    fun batchIsGzippedJsonWithNullsKept() {
        // The batch is unpacked with GZIPInputStream and parsed, so the test checks the bytes that
        // would actually be sent.
        val gz = AnalyticsPayloads.buildBatch("b1", listOf(event("")), "2026-01-01T00:00:01Z")!!
        val json = JSONObject(GZIPInputStream(gz.inputStream()).readBytes().decodeToString())
        assertEquals("b1", json.getString("batch_id"))
        val first = json.getJSONArray("events").getJSONObject(0)
        // Null fields are written as JSON null rather than dropped, and an empty properties string
        // becomes an empty object.
        assertTrue(first.isNull("session_id"))
        assertEquals(0, first.getJSONObject("properties").length())
    }

    @Test
    fun propertiesOver4KiBAreRefused() {
        // 2.7 comes out as 2, so fractions are cut off rather than rounded. Keys keep insertion
        // order, which this string comparison depends on.
        assertEquals("{\"n\":2,\"b\":true}", AnalyticsPayloads.serializeProperties(linkedMapOf<Any, Any>("n" to 2.7, "b" to true)))
        // A value of 5000 characters pushes the output past 4 KiB (4096 bytes), so the whole map
        // is refused.
        assertNull(AnalyticsPayloads.serializeProperties(linkedMapOf<Any, Any>("s" to "x".repeat(5000))))
    }
}
