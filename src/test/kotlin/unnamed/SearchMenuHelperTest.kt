/*
 * Checks that SearchMenuHelper.addSearchItem hides a text-selection menu's existing search
 * entries, leaves other items visible and adds its own entry only once. A MenuBuilder gets four
 * items: one with a web-search intent, one with a padded search title, and two others. The helper
 * is then called twice on that menu.
 */
package unnamed

import android.content.Intent
import androidx.appcompat.view.menu.MenuBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchMenuHelperTest {
    @Test
    fun systemSearchItemsAreHiddenAndOurOwnIsAddedOnce() {
        val menu = MenuBuilder(RuntimeEnvironment.getApplication())
        // This item is hidden because of its ACTION_WEB_SEARCH intent, not its title: the item at
        // id 4 has the same title and stays visible.
        val web = menu.add(0, 1, 0, "Copy").setIntent(Intent(Intent.ACTION_WEB_SEARCH))
        // The surrounding spaces in the title do not stop this item being recognised as a search
        // entry.
        val titled = menu.add(0, 2, 0, "  Search the web ")
        val translate = menu.add(0, 3, 0, "用翻译搜索")
        val copy = menu.add(0, 4, 0, "Copy")

        assertTrue(SearchMenuHelper.addSearchItem(menu, "Search in browser"))
        assertFalse(web.isVisible)
        assertFalse(titled.isVisible)
        assertTrue(translate.isVisible)
        assertTrue(copy.isVisible)
        // The added item is found under the fixed id that the helper gives it.
        assertEquals("Search in browser", menu.findItem(1263424305).title)

        // On the second call the item already exists, so the helper returns false and adds
        // nothing: four items plus one makes five.
        assertFalse(SearchMenuHelper.addSearchItem(menu, "Search in browser"))
        assertEquals(5, menu.size())
    }
}
