/*
 * Checks EchProxySelector's routing. Google and Firebase hosts go to the local daemon proxy on
 * EchDaemonService.PROXY_PORT, and every other URI goes to the selector kept in
 * EchProxyState.defaultSelector. A null answer, a thrown exception or no stored selector yields
 * NO_PROXY. Connection failures reach the stored selector only for URIs that were not routed to
 * the daemon.
 */
package unnamed

import com.renviro.app.ech.EchDaemonService
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EchProxySelectorTest {
    /**
     * A selector whose answer comes from a lambda and which remembers the last URI reported as
     * failed.
     */
    private class Fixed(val answer: () -> List<Proxy>?) : ProxySelector() {
        var failed: URI? = null
        override fun select(uri: URI?): List<Proxy>? = answer()
        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) { failed = uri }
    }

    @After
    fun reset() {
        // defaultSelector is shared static state, so it is cleared after each test.
        EchProxyState.defaultSelector = null
    }

    @Test
    fun firebaseAndGoogleGoThroughTheDaemonOthersThroughTheOldSelectorOrDirect() {
        val selector = EchProxySelector()
        val other = Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.example", 8080))
        val old = Fixed { listOf(other) }
        EchProxyState.defaultSelector = old

        // single() also asserts that exactly one proxy is returned for a daemon host.
        val ech = selector.select(URI("https://firebaseinstallations.googleapis.com/v1/x")).single() as Proxy
        assertEquals(EchDaemonService.PROXY_PORT, (ech.address() as InetSocketAddress).port)
        assertEquals(listOf(other), selector.select(URI("https://example.com/")))
        // "notgoogle.com" is not a Google host.
        assertEquals(listOf(other), selector.select(URI("https://notgoogle.com/")))

        // A failure through the daemon is not handed to the old selector; others are.
        selector.connectFailed(URI("https://www.google.com/"), null, IOException("x"))
        assertEquals(null, old.failed)
        selector.connectFailed(URI("https://example.com/"), null, IOException("x"))
        assertEquals(URI("https://example.com/"), old.failed)

        // NO_PROXY is expected in each of three cases: the stored selector answers null, throws,
        // or is absent.
        EchProxyState.defaultSelector = Fixed { null }
        assertEquals(listOf(Proxy.NO_PROXY), selector.select(URI("https://example.com/")))
        EchProxyState.defaultSelector = Fixed { throw IllegalArgumentException() }
        assertEquals(listOf(Proxy.NO_PROXY), selector.select(URI("https://example.com/")))
        EchProxyState.defaultSelector = null
        assertEquals(listOf(Proxy.NO_PROXY), selector.select(URI("https://example.com/")))
    }
}
