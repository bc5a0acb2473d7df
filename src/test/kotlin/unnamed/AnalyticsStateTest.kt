/*
 * Exercises AnalyticsState's helpers on plain strings, with no browser involved. resolveInput
 * trims the input and keeps any explicit scheme as typed. It adds https to host-like text with an
 * optional port and path, and otherwise builds the chosen engine's search URL with the text
 * encoded. Blank input maps to about:blank, and domainOf returns a lowercase host.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The omnibox's URL-vs-search decision and the page kinds the tab code relies on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnalyticsStateTest {
    @Test
    fun addressesOpenAsTypedOrWithHttpsAndWordsAreSearched() {
        // Surrounding spaces are trimmed, and the path and query stay as typed.
        assertEquals("https://example.com/a?b=1", AnalyticsState.resolveInput("  example.com/a?b=1 ", SearchEngine.GOOGLE))
        assertEquals("http://10.0.0.2:8080/x", AnalyticsState.resolveInput("http://10.0.0.2:8080/x", SearchEngine.GOOGLE))
        // localhost with a port counts as a host and gets https.
        assertEquals("https://localhost:8080", AnalyticsState.resolveInput("localhost:8080", SearchEngine.BING))
        // A non-web scheme such as tel is kept unchanged.
        assertEquals("tel:123", AnalyticsState.resolveInput("tel:123", SearchEngine.GOOGLE))
        assertEquals("https://www.google.com/search?q=kotlin%20coroutines", AnalyticsState.resolveInput("kotlin coroutines", SearchEngine.GOOGLE))
        // "example.c" is not taken as a host, so it goes to the engine as a search.
        assertEquals("https://duckduckgo.com/?q=example.c", AnalyticsState.resolveInput("example.c", SearchEngine.DUCKDUCKGO))
        // A space makes the text a search even when it contains a dot, and the space is encoded as
        // %20, not +.
        assertEquals("https://yandex.com/search/?text=a.b%20c", AnalyticsState.resolveInput("a.b c", SearchEngine.YANDEX))
        assertEquals("about:blank", AnalyticsState.resolveInput("   ", SearchEngine.GOOGLE))
        assertFalse(AnalyticsState.looksLikeUrl("hello"))
        // A port that is not a number rules out a URL.
        assertFalse(AnalyticsState.looksLikeUrl("example.com:abc"))
    }

    @Test
    fun blankAndInternalPagesAreToldApartFromWebPages() {
        assertTrue(AnalyticsState.isHomeUrl(""))
        assertTrue(AnalyticsState.isBlankPage("about:blank"))
        assertTrue(AnalyticsState.isInternalUrl("javascript:void(0)"))
        assertFalse(AnalyticsState.isInternalUrl("https://example.com"))
        assertFalse(AnalyticsState.isBlankPage("https://example.com"))
        // The scheme and path are dropped and the host is lowercased.
        assertEquals("example.com", AnalyticsState.domainOf("https://Example.COM/path"))
    }
}
