/*
 * Checks UrlResolver.resolveUrl. An ipfs reference, taken from the cid or the uri, is joined onto
 * the first non-blank gateway, and an http(s) uri is returned trimmed. Any other case gives null.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UrlResolverTest {
    private fun source(cid: String, uri: String) = IppSource("", cid, uri, "", 0L)

    @Test
    fun anIpfsCoverGoesThroughTheFirstUsableGatewayAndAPlainCoverStaysAsItIs() {
        val gateways = listOf("  ", "https://gw.example/ipfs/", "https://other.example")
        // The blank gateway is skipped, and the /ipfs/ already ending the chosen gateway is not
        // repeated.
        assertEquals("https://gw.example/ipfs/bafy1", UrlResolver.resolveUrl(source(" ipfs://bafy1 ", ""), gateways))
        assertEquals("https://other.example/ipfs/bafy2", UrlResolver.resolveUrl(source("", "ipfs://ipfs/bafy2"), listOf("https://other.example/")))
        assertEquals("https://cdn.example/c.jpg", UrlResolver.resolveUrl(source("", " https://cdn.example/c.jpg "), gateways))
    }

    @Test
    fun withoutAGatewayOrAnHttpAddressThereIsNoCover() {
        // With no gateway, the cid cannot be resolved, and an ftp uri is not used as a cover.
        assertNull(UrlResolver.resolveUrl(source("bafy3", "ftp://files.example/c.jpg"), emptyList()))
        assertNull(UrlResolver.resolveUrl(source("", "content://media/1"), listOf("https://gw.example")))
    }
}
