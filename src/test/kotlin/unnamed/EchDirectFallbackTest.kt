/*
 * Checks how EchDirectFallback opens a back-off window in NetworkErrorBackoff and mirrors it in
 * the "ech_direct_fallback" preferences. Each test starts from a reset fallback, generation 0 and
 * an active network that reports internet capability, because without that capability activation
 * opens no window. The cases cover the ten-minute page-error window and its doubling, restoring a
 * window after a simulated restart, the short unpersisted proxy-port window, and clamping an
 * overlong stored window to two hours.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class EchDirectFallbackTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every read fetches the preferences afresh.
     */
    private val prefs get() = context.getSharedPreferences("ech_direct_fallback", Context.MODE_PRIVATE)

    @Before
    fun online() {
        EchDirectFallback.reset(context)
        NetworkErrorBackoff.generation = 0
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun aFallbackWindowDoublesIsKeptAcrossARestartAndEndsOnReset() {
        EchDirectFallback.activate(context, "page_errors")
        assertTrue(NetworkErrorBackoff.isBackedOff())
        // 600,000 ms is ten minutes; the activation after reset later in this test expects
        // 1,200,000, twice this.
        assertEquals(600_000L, NetworkErrorBackoff.remainingBackoffMillis())
        assertEquals("page_errors", prefs.getString("reason", null))
        assertEquals(1, prefs.getInt("backoff", 0))
        // Inside the window a second trouble report starts nothing new.
        EchDirectFallback.activate(context, "page_errors")
        assertEquals(1, NetworkErrorBackoff.generation)

        // A new process restores the window from the prefs.
        NetworkErrorBackoff.backoffUntil = 0L
        EchDirectFallback.restoreFromPersistedFallback(context)
        assertTrue(NetworkErrorBackoff.isBackedOff())
        assertEquals(1, NetworkErrorBackoff.generation)

        EchDirectFallback.reset(context)
        assertFalse(NetworkErrorBackoff.isBackedOff())
        assertNull(prefs.getString("reason", null))
        EchDirectFallback.activate(context, "page_errors")
        assertEquals(1_200_000L, NetworkErrorBackoff.remainingBackoffMillis())
    }

    @Test
    fun aProxyPortFallbackIsShortAndNotKept() {
        EchDirectFallback.activate(context, "proxy_port")
        assertEquals(20_000L, NetworkErrorBackoff.remainingBackoffMillis())
        // No "until_wall_ms" key: a proxy_port window lives only in memory.
        assertFalse(prefs.contains("until_wall_ms"))
    }

    @Test
    fun withoutInternetNoWindowStarts() {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // Capabilities without NET_CAPABILITY_INTERNET make the network count as offline.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        EchDirectFallback.activate(context, "page_errors")
        assertFalse(NetworkErrorBackoff.isBackedOff())
    }

    @Test
    fun aStoredWindowLongerThanTwoHoursIsCut() {
        // The stored deadline is ten hours ahead with backoff 12; restoring is expected to cut it
        // to 7,200,000 ms and set generation 8.
        prefs.edit().putLong("until_wall_ms", System.currentTimeMillis() + 10 * 3_600_000L)
            .putString("reason", "dns").putInt("backoff", 12).commit()
        EchDirectFallback.restoreFromPersistedFallback(context)
        assertEquals(7_200_000L, NetworkErrorBackoff.remainingBackoffMillis())
        assertEquals(8, NetworkErrorBackoff.generation)
    }
}
