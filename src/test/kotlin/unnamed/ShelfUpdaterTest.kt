/*
 * Checks that ShelfUpdater saves the shortcut grid and loads it back in order, and that titleFor
 * gives one id per URL. update launches its save in the given runBlocking scope, and join waits
 * for it before each load.
 */
package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ShelfUpdaterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun nothingIsLoadedBeforeTheFirstSaveThenTheGridComesBackInOrder() = runBlocking {
        // Before anything has been saved the load returns null, which is distinct from the empty
        // list saved later.
        assertNull(ShelfUpdater.loadItems(app))
        val grid = listOf(
            ShortcutItem("b", "Beta", "https://b.example/", null, null, "user", false),
            ShortcutItem("a", "Alpha", "https://a.example/", "https://a.example/i.png", 5L, "official", true),
        )
        // The String in the list is not a ShortcutItem and is skipped. The two shortcuts come back
        // in their saved order, b before a.
        ShelfUpdater.update(this, app, grid + "not a site").join()
        assertEquals(grid, ShelfUpdater.loadItems(app))

        // Saving an empty grid reads back as an empty list, not null.
        ShelfUpdater.update(this, app, emptyList<ShortcutItem>()).join()
        assertEquals(emptyList<ShortcutItem>(), ShelfUpdater.loadItems(app))
    }

    @Test
    fun aUrlGetsTheSameIdWhateverItsSchemeOrTrailingSlash() {
        // Scheme, host case and a trailing slash make no difference to the id, but a different
        // path does.
        assertEquals(ShelfUpdater.titleFor("https://Example.com/a/"), ShelfUpdater.titleFor("http://example.com/a"))
        assertNotEquals(ShelfUpdater.titleFor("https://example.com/a"), ShelfUpdater.titleFor("https://example.com/b"))
    }
}
