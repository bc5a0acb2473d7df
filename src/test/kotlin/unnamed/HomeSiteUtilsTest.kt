package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Checks HomeSiteUtils.buildIndex, which records each grid shortcut under its normalised id, URL
 * key and host so an added page can be found again. It also checks the KeyNormalizer rules for ids
 * and UUIDs.
 */
class HomeSiteUtilsTest {
    @Test
    fun anAddedPageIsFoundOnTheGridByIdUrlKeyOrHost() {
        // The first item's id has spaces and capitals, and its URL has www, capitals and a
        // trailing slash; the lookups below expect all of these to normalise away.
        val grid = listOf(
            ShortcutItem(" ABC-1 ", "Example", "https://www.Example.com/news/", null, null, "user", false),
            ShortcutItem("x", "No host", "about:blank", null, null, "user", false),
        )
        val index = HomeSiteUtils.buildIndex(grid)
        assertTrue(index.ids.contains(KeyNormalizer.normalize("abc-1")))
        // The key is expected to match even though the scheme and the trailing slash differ from
        // the stored URL.
        assertTrue(index.keys.contains(HomeSiteUtils.normalizeKey("http://www.example.com/news")))
        assertTrue(index.hosts.contains(HomeSiteUtils.hostOf("https://example.com/other")))
        // "about:blank" has no host and must not add an empty string to the host set.
        assertFalse(index.hosts.contains(""))
        assertEquals(setOf("example.com"), index.hosts)
    }

    @Test
    fun onlyRealUuidsPassNormalizeUuidAndBlankIdsNormalizeToNull() {
        // UUIDs are trimmed and lowercased, and generated ids must pass the same UUID check.
        assertEquals("3f1c2a8e-0b6d-4e0a-9c61-2d8f7a1b5e01", KeyNormalizer.normalizeUuid(" 3F1C2A8E-0B6D-4E0A-9C61-2D8F7A1B5E01 "))
        assertNull(KeyNormalizer.normalizeUuid("not-a-uuid"))
        assertNull(KeyNormalizer.normalize("   "))
        assertTrue(KeyNormalizer.normalizeUuid(KeyNormalizer.generateId()) != null)
    }
}
