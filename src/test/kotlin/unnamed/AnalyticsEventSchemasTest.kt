/*
 * Checks that an event's params pass only when every key is declared, all required keys are
 * present, and each value fits its schema. sanitizeParams returns the cleaned map or null for the
 * whole event, and isKnownEvent reports whether a name has a registered schema.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AnalyticsEventSchemasTest {
    @Test
    fun paramsAreKeptOnlyWhenTheyMatchTheSchema() {
        // The Int inputs come back as Long, since 30L would not equal an Int 30.
        assertEquals(
            linkedMapOf("foreground_seconds" to 30L, "page_views" to 4L),
            AnalyticsEventSchemas.sanitizeParams("session_summary", mapOf("page_views" to 4, "foreground_seconds" to 30)),
        )
        // String values are trimmed before they are checked against the vocabulary.
        assertEquals(linkedMapOf("install_origin" to "fresh_install"),
            AnalyticsEventSchemas.sanitizeParams("first_open", mapOf("install_origin" to " fresh_install ")))
        // an undeclared key, a value out of range, a value outside the vocabulary, a missing key
        assertNull(AnalyticsEventSchemas.sanitizeParams("session_summary", mapOf("page_views" to 1, "foreground_seconds" to 1, "x" to 1)))
        // 100001 is outside the accepted range for page_views, so one bad value rejects the whole
        // map.
        assertNull(AnalyticsEventSchemas.sanitizeParams("session_summary", mapOf("page_views" to 100001, "foreground_seconds" to 1)))
        assertNull(AnalyticsEventSchemas.sanitizeParams("first_open", mapOf("install_origin" to "elsewhere")))
        assertNull(AnalyticsEventSchemas.sanitizeParams("session_summary", mapOf("page_views" to 1)))
        // An unknown event name yields null even with no params.
        assertNull(AnalyticsEventSchemas.sanitizeParams("no_such_event", emptyMap<String, Any>()))
    }

    @Test
    fun onlyRegisteredEventsAreKnown() {
        assertTrue(AnalyticsEventSchemas.isKnownEvent("novel_open"))
        assertTrue(AnalyticsEventSchemas.isKnownEvent("first_open"))
        assertFalse(AnalyticsEventSchemas.isKnownEvent("no_such_event"))
    }
}
