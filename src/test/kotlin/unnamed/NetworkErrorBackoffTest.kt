/*
 * Exercises NetworkErrorBackoff in three ways: sorting WebView error codes and descriptions into
 * kinds, deciding when failures should start a backoff, and reducing URLs to hosts. The backoff
 * keeps process-wide state, which reset() clears before each test. Time moves only when
 * Robolectric's SystemClock is advanced by hand.
 */
package unnamed

import android.os.SystemClock
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkErrorBackoffTest {
    /**
     * Every field the backoff uses is global. Without this reset, a failure recorded in one test
     * would count toward the next.
     */
    @Before
    fun reset() {
        NetworkErrorBackoff.backoffUntil = 0L
        NetworkErrorBackoff.windowStart = 0L
        NetworkErrorBackoff.sawSuccess = false
        NetworkErrorBackoff.failureCount.set(0)
        NetworkErrorBackoff.failedHosts.clear()
    }

    @Test
    fun errorsAreSortedByWhatTheyMeanForTheProxy() {
        // The same description can fall into different kinds depending on the code.
        // ERR_PROXY_CONNECTION_FAILED is ignored with -3 but is PROXY_IMMEDIATE with -1. Code -11
        // classifies as SSL even with a null description.
        assertEquals(NetworkErrorKind.IGNORE, NetworkErrorBackoff.classifyError(-6, "net::ERR_INTERNET_DISCONNECTED"))
        assertEquals(NetworkErrorKind.IGNORE, NetworkErrorBackoff.classifyError(-6, "net::ERR_CONNECTION_ABORTED"))
        assertEquals(NetworkErrorKind.IGNORE, NetworkErrorBackoff.classifyError(-3, "net::ERR_PROXY_CONNECTION_FAILED"))
        assertEquals(NetworkErrorKind.PROXY_IMMEDIATE, NetworkErrorBackoff.classifyError(-1, "net::ERR_PROXY_CONNECTION_FAILED"))
        assertEquals(NetworkErrorKind.SSL, NetworkErrorBackoff.classifyError(-11, null))
        assertEquals(NetworkErrorKind.HTTP_GATEWAY, NetworkErrorBackoff.classifyError(-1, "HTTP_503"))
        assertEquals(NetworkErrorKind.DNS, NetworkErrorBackoff.classifyError(-1, "net::ERR_NAME_NOT_RESOLVED"))
        assertEquals(NetworkErrorKind.GENERIC, NetworkErrorBackoff.classifyError(-1, "net::ERR_TIMED_OUT"))
    }

    @Test
    fun aProxyErrorTriggersAtOnceButLocalAndOfflineFailuresNever() {
        // A tunnel failure to a public host starts the backoff at once. The same error returns
        // false for a private address or a .lan name. ERR_NETWORK_CHANGED also returns false.
        assertTrue(NetworkErrorBackoff.recordFailure(-1, "ERR_TUNNEL_CONNECTION_FAILED", "https://a.example/"))
        assertFalse(NetworkErrorBackoff.recordFailure(-1, "ERR_TUNNEL_CONNECTION_FAILED", "http://192.168.1.1/"))
        assertFalse(NetworkErrorBackoff.recordFailure(-1, "ERR_TUNNEL_CONNECTION_FAILED", "http://router.lan/"))
        assertFalse(NetworkErrorBackoff.recordFailure(-1, "ERR_NETWORK_CHANGED", "https://a.example/"))
        // Places the end of a backoff one second ahead. A proxy error recorded while that backoff
        // runs then returns false.
        NetworkErrorBackoff.backoffUntil = SystemClock.elapsedRealtime() + 1_000L
        assertFalse(NetworkErrorBackoff.recordFailure(-1, "ERR_TUNNEL_CONNECTION_FAILED", "https://a.example/"))
    }

    @Test
    fun ordinaryFailuresNeedTwoHostsWithinFortyFiveSeconds() {
        assertFalse(NetworkErrorBackoff.recordFailure(-7, "ERR_TIMED_OUT", "https://www.a.example/x"))
        assertFalse(NetworkErrorBackoff.recordFailure(-7, "ERR_TIMED_OUT", "https://a.example/y"))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(46))
        assertFalse(NetworkErrorBackoff.recordFailure(-7, "ERR_TIMED_OUT", "https://b.example/"))
        assertTrue(NetworkErrorBackoff.recordFailure(-7, "ERR_TIMED_OUT", "https://c.example/"))
    }

    @Test
    fun aTlsFailureAfterTheProxyWorkedIsEnoughAlone() {
        // Before any success, a single TLS failure does not trigger. After reset, with sawSuccess
        // set, the same single failure does.
        assertFalse(NetworkErrorBackoff.recordFailure(-11, "ERR_SSL_PROTOCOL_ERROR", "https://a.example/"))
        reset()
        NetworkErrorBackoff.sawSuccess = true
        assertTrue(NetworkErrorBackoff.recordFailure(-11, "ERR_SSL_PROTOCOL_ERROR", "https://a.example/"))
    }

    @Test
    fun hostsLoseTheirSitePrefixAndBadHostsGiveNone() {
        assertEquals("a.example", NetworkErrorBackoff.extractHost("https://user@WWW.A.example:8443/p?q#f"))
        assertEquals("m.com", NetworkErrorBackoff.extractHost("http://m.com/"))
        assertEquals("::1", NetworkErrorBackoff.extractHost("http://[::1]:80/"))
        assertNull(NetworkErrorBackoff.extractHost("about:blank"))
        assertNull(NetworkErrorBackoff.extractHost("http://[]/"))
    }
}
