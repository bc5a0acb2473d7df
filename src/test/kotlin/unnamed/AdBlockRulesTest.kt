/*
 * Checks the ad filter's decisions, made through AdBlockFilter, against the bundled rule assets
 * and against rules set at runtime through AdBlockRules. The block policy is global state, so
 * reset restores an enabled policy with no exempt domains after each test.
 */
package unnamed

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdBlockRulesTest {
    @After
    fun reset() {
        AdBlockRules.setBlockPolicy(BlockPolicy(true, emptySet<String>()))
    }

    @Test
    fun bundledRulesBlockAnAdRequestButNotTheSiteNorAWhitelistedSite() {
        val app = RuntimeEnvironment.getApplication()
        // The bundled rules must be loaded from assets before any request is checked.
        AdBlockFilter.loadAtStartup(app)
        val before = AdBlockStats.blockedCount.get()
        val page = "https://news.example.com/article"

        // A blocked request gets a response with an empty stream, where read returns -1. A null
        // result means the request goes through.
        val blocked = AdBlockFilter.intercept("https://ad.doubleclick.net/pixel?x=1", page)
        assertNotNull(blocked)
        assertEquals(-1, blocked!!.data.read())
        assertNull(AdBlockFilter.intercept("https://news.example.com/style.css", page))
        // page rules from assets/adblock/page_rules.txt are compiled too
        assertTrue(AdBlockFilter.shouldBlockRequest("https://fans.91selfie.com/a.js", page))
        // Of the three checks, only the blocked intercept raised the counter; the
        // shouldBlockRequest call did not, so the count grows by exactly one.
        assertEquals(before + 1, AdBlockStats.blockedCount.get())
        assertTrue(AdBlockFilter.cosmeticCss(page).contains(".adsbygoogle"))

        // Exempting example.com also covers the page's subdomain news.example.com, which turns off
        // both request blocking and cosmetic CSS.
        AdBlockRules.setBlockPolicy(BlockPolicy(true, setOf("example.com")))
        assertNull(AdBlockFilter.intercept("https://ad.doubleclick.net/pixel?x=1", page))
        assertEquals("", AdBlockFilter.cosmeticCss(page))

        // With the policy switched off, even a known ad host passes on an unrelated page.
        AdBlockRules.setBlockPolicy(BlockPolicy(false, emptySet<String>()))
        assertFalse(AdBlockFilter.shouldBlockRequest("https://ad.doubleclick.net/pixel", "https://other.org/"))
    }

    @Test
    fun userRulesAreAddedToThePageRules() {
        // The base rules are set directly, without loading assets. A user rule ending in CRLF is
        // still read as one rule.
        AdBlockRules.baseRules.set("||base-ads.net^")
        AdBlockRules.setUserRules("||my-ads.org^\r\n")
        val page = "https://site.net/"
        assertTrue(AdBlockFilter.shouldBlockRequest("https://my-ads.org/x.js", page))
        assertTrue(AdBlockFilter.shouldBlockRequest("https://base-ads.net/x.js", page))
        // An empty user rule string removes the rule added before.
        AdBlockRules.setUserRules("")
        assertFalse(AdBlockFilter.shouldBlockRequest("https://my-ads.org/x.js", page))
    }
}
