/*
 * Parses one small filter list and checks which hiding selectors each host gets. It covers generic
 * ## rules, site rules that also reach subdomains, ~ exclusions and #@# exceptions. The || network
 * rule and the +js scriptlet line add no selectors; scriptlets are read separately by
 * ScriptletRuleParser.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CosmeticRuleParserTest {
    private val set = CosmeticRuleParser.parse(
        """
        ##.ad
        ###top-ad
        ##div[id^="gpt"]
        news.com,blog.org##.sponsor
        ~shop.com##.promo
        www.news.com#@#.ad
        ||network.com^
        site.com##+js(set-constant, x, 1)
        """.trimIndent()
    )

    @Test
    fun genericSiteAndExceptionRulesPickTheSelectorsOfAPage() {
        // other.net gets every generic rule plus .promo, whose only condition is not being
        // shop.com, and the selectors come back in list order.
        assertEquals(listOf(".ad", "#top-ad", "div[id^=\"gpt\"]", ".promo"), set.selectorsFor("other.net"))
        // The news.com rule also reaches the m.news.com subdomain.
        assertTrue(set.selectorsFor("m.news.com").contains(".sponsor"))
        assertFalse(set.selectorsFor("www.news.com").contains(".ad"))
        assertFalse(set.selectorsFor("shop.com").contains(".promo"))
        // Only .ad and #top-ad count as priority rules, joined with a comma; the attribute
        // selector and the conditional .promo are left out.
        assertEquals(".ad, #top-ad", set.priorityRules)
        assertTrue(set.cssFor("x.org").endsWith("{ display: none !important; }"))
    }

    @Test
    fun aRuleExcludingSeveralSitesHidesOnNoneOfThemButEachSeparateRuleStillApplies() {
        // Exclusions within one rule combine, so this rule hides on neither excluded host.
        val oneRule = CosmeticRuleParser.parse("~a.com,~b.com##.banner")
        assertFalse(oneRule.selectorsFor("a.com").contains(".banner"))
        assertFalse(oneRule.selectorsFor("b.com").contains(".banner"))
        assertTrue(oneRule.selectorsFor("c.com").contains(".banner"))
        // Each rule excludes only its own host, so a.com still gets .x from the rule that excludes
        // c.com.
        val twoRules = CosmeticRuleParser.parse("~a.com##.x\n~c.com##.x")
        assertTrue(twoRules.selectorsFor("a.com").contains(".x"))
    }

    @Test
    fun scriptletLinesGoToTheScriptletSetOnly() {
        val scriptlets = ScriptletRuleParser.parse("site.com##+js(set-constant, x, 1)\n##.ad")
        assertEquals(1, scriptlets.entries.size)
        assertEquals("set-constant", scriptlets.entries[0].name)
        assertEquals(listOf("x", "1"), scriptlets.entries[0].args)
        assertFalse(set.selectorsFor("site.com").any { it.contains("js(") })
    }
}
