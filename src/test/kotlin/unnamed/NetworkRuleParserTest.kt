/*
 * Parses adblock-style filter text with NetworkRuleParser and checks whether the resulting rule
 * set blocks a request URL loaded from a page URL. Covers anchors, wildcards, separators, regex
 * rules, exceptions, $important, the party and domain options, and lines the parser skips.
 */
package unnamed

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkRuleParserTest {
    /**
     * page defaults to a page on another host, so the party check treats requests as coming from
     * an ordinary site. matches returns true when the URL would be blocked.
     */
    private fun blocks(rules: String, url: String, page: String? = "https://page.com/") =
        NetworkRuleParser.parse(rules).matches(url, page)

    @Test
    fun domainAnchorMatchesTheHostAndItsSubdomainsOnly() {
        // || anchors at a host label boundary: badads.net and ads.network.com do not match. The
        // name inside a query string is not treated as a host.
        val rule = "||ads.net^"
        assertTrue(blocks(rule, "https://ads.net/x"))
        assertTrue(blocks(rule, "http://cdn.ads.net:8080/x"))
        assertFalse(blocks(rule, "https://badads.net/x"))
        assertFalse(blocks(rule, "https://ads.network.com/x"))
        assertFalse(blocks(rule, "https://site.com/?u=ads.net"))
    }

    @Test
    fun startEndAnchorsWildcardsAndSeparators() {
        // A leading | anchors at the URL's start and a trailing | at its end. * spans any text. ^
        // matches a separator such as ? but not a letter. A rule between slashes is a regular
        // expression. $match-case makes the upper-case pattern miss a lower-case URL.
        assertTrue(blocks("|https://x.com/ad", "https://x.com/ad.js"))
        assertFalse(blocks("|https://x.com/ad", "http://y.com/?https://x.com/ad"))
        assertTrue(blocks(".swf|", "https://x.com/movie.swf"))
        assertFalse(blocks(".swf|", "https://x.com/movie.swf?x"))
        assertTrue(blocks("/banner/*/ad_", "https://x.com/banner/top/ad_1.png"))
        assertTrue(blocks("/track^", "https://x.com/track?id=1"))
        assertFalse(blocks("/track^", "https://x.com/tracking"))
        assertTrue(blocks("/\\/ad[0-9]+\\.js/", "https://x.com/ad42.js"))
        assertFalse(blocks("AD.JS\$match-case", "https://x.com/ad.js"))
    }

    @Test
    fun exceptionsWinUnlessTheBlockRuleIsImportant() {
        // The @@ exception wins only on the allowed path. Adding an $important block rule for that
        // path overrides the exception.
        val rules = "||ads.net^\n@@||ads.net/allowed/"
        assertTrue(blocks(rules, "https://ads.net/banner.js"))
        assertFalse(blocks(rules, "https://ads.net/allowed/x.js"))
        assertTrue(blocks("$rules\n||ads.net/allowed/\$important", "https://ads.net/allowed/x.js"))
    }

    @Test
    fun partyAndDomainOptions() {
        val third = "||cdn.net^\$third-party"
        assertTrue(blocks(third, "https://cdn.net/a.js", "https://news.com/"))
        assertFalse(blocks(third, "https://cdn.net/a.js", "https://www.cdn.net/"))
        assertTrue(blocks("||cdn.net^\$~third-party", "https://cdn.net/a.js", "https://www.cdn.net/"))
        // domain=a.com|~b.a.com includes a.com and its subdomains but excludes b.a.com. Any other
        // page misses.
        val domains = "/ad.js\$domain=a.com|~b.a.com"
        assertTrue(blocks(domains, "https://x.com/ad.js", "https://www.a.com/"))
        assertFalse(blocks(domains, "https://x.com/ad.js", "https://b.a.com/"))
        assertFalse(blocks(domains, "https://x.com/ad.js", "https://c.com/"))
    }

    @Test
    fun commentsCosmeticAndUnsupportedOptionLinesBlockNothing() {
        // The header, the ! comment, element-hiding rules with or without a domain, a $popup rule
        // and blank lines all yield no rules.
        val rules = "[Adblock Plus 2.0]\n! ||comment.com^\n##.ad\nsite.com##.ad\n||popup.com^\$popup\n\n"
        val set = NetworkRuleParser.parse(rules)
        assertTrue(set.size == 0)
        assertFalse(set.matches("https://comment.com/", null))
        // Known type options such as image,script are accepted, and the rule still blocks by URL.
        assertTrue(blocks("||img.net^\$image,script", "https://img.net/a.png"))
    }
}
