/*
 * Runs the analytics sink end to end against a LocalBackend. setUp stores the backend's URL in the
 * "api_zones" preferences, applies it through ClickSources, creates an installation and builds the
 * event context the sink needs. enqueue checks an event and stores it, returning whether it was
 * kept. uploadPendingEvents then sends what is stored and reports UploadSuccess, UploadRetry or
 * UploadNoop.
 */
package unnamed

import android.content.Context
import com.renviro.app.analytics.AnalyticsDatabase
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnalyticsSinkTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val backend = LocalBackend()
    private lateinit var eventContext: EventContext

    @Before
    fun setUp() {
        // The cached database instance is cleared so that no instance carries over from an earlier
        // test.
        AnalyticsDatabase.instance = null
        context.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit()
            .putString("base_urls", backend.baseUrl).commit()
        // Zones are applied after the preference commit, so the sink's requests reach the local
        // backend.
        ClickSources.applyZones(context)
        val installation = InstallationStore(context, 1).createInstallation(false)
        eventContext = EventContexts.build(context, installation, "s1")
    }

    @After
    fun tearDown() = backend.close()

    private fun enqueue(name: String, params: Map<String, Any?>) = runBlocking {
        // Each event gets a fresh id and the timestamp for 0.
        AnalyticsSink.getInstance(context).enqueue(InstallIds.newId(), name, "user", TimestampFormatter.format(0), params, eventContext)
    }

    @Test
    fun storedEventsAreUploadedOnceThenNothingIsLeft() = runBlocking {
        assertTrue(enqueue("browser_tab_created", mapOf("entry" to "toolbar")))
        val sink = AnalyticsSink.getInstance(context)
        // The first upload sends the one stored event, which the backend records by id.
        assertEquals(UploadSuccess(false), sink.uploadPendingEvents())
        val sent = backend.analyticsEvents.values.single()
        assertEquals("browser_tab_created", sent.getString("event_name"))
        assertEquals("toolbar", sent.getJSONObject("properties").getString("entry"))
        // A second upload finds nothing left, so sent events are not sent again.
        assertEquals(UploadNoop, sink.uploadPendingEvents())
    }

    @Test
    fun aFailedUploadKeepsTheBatchForTheNextTry() = runBlocking {
        assertTrue(enqueue("browser_tab_created", mapOf("entry" to "menu")))
        val sink = AnalyticsSink.getInstance(context)
        // While the backend is down the upload reports UploadRetry and keeps the batch. Once it is
        // up, the event arrives exactly once.
        backend.down = true
        assertEquals(UploadRetry, sink.uploadPendingEvents())
        backend.down = false
        assertEquals(UploadSuccess(false), sink.uploadPendingEvents())
        assertEquals(1, backend.analyticsEvents.size)
    }

    @Test
    fun eventsOutsideTheirSchemaAreNotStored() {
        // A value outside the declared vocabulary and an unknown event are both refused before
        // storage, so nothing is left to upload.
        assertFalse(enqueue("browser_tab_created", mapOf("entry" to "nowhere")))
        assertFalse(enqueue("made_up_event", emptyMap()))
        assertEquals(UploadNoop, runBlocking { AnalyticsSink.getInstance(context).uploadPendingEvents() })
    }
}
