/*
 * Pins UrlOrigins.origin. It trims the input, lowercases scheme and host, and drops path and
 * query. It keeps the port only when it differs from the scheme's default, so 443 vanishes for
 * https while 80 stays. Non-web schemes, blank or null input and URLs without a host give null.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UrlOriginsTest {
    @Test
    fun originKeepsSchemeHostAndOnlyANonDefaultPort() {
        assertEquals("https://example.com", UrlOrigins.origin(" HTTPS://Example.COM/a/b?q=1 "))
        assertEquals("https://example.com", UrlOrigins.origin("https://example.com:443/"))
        assertEquals("http://example.com", UrlOrigins.origin("http://example.com:80"))
        assertEquals("http://example.com:8080", UrlOrigins.origin("http://example.com:8080/x"))
        assertEquals("https://example.com:80", UrlOrigins.origin("https://example.com:80/"))
    }

    @Test
    fun nonWebSchemesBlankAndHostlessUrlsHaveNoOrigin() {
        assertNull(UrlOrigins.origin("file:///sdcard/a.html"))
        assertNull(UrlOrigins.origin("about:blank"))
        assertNull(UrlOrigins.origin("   "))
        assertNull(UrlOrigins.origin(null))
        assertNull(UrlOrigins.origin("https://"))
    }
}
