/*
 * Drives EditHomeSiteActivity and reads the saved home sites back through ShelfUpdater.loadItems.
 * save() fills the title and url, presses save and waits for a done condition, by default the
 * activity finishing. The tests use it to add a site, to edit that site in place, and to see an
 * add refused when thirty sites are already stored.
 */
package com.renviro.app.ui

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.renviro.browser.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.ShelfUpdater
import unnamed.ShortcutItem
import com.renviro.app.waitFor

/** Adding and editing a home site. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EditHomeSiteActivityTest {
    /**
     * A null result from loadItems counts as no sites.
     */
    private fun grid(): List<ShortcutItem> = runBlocking { ShelfUpdater.loadItems(RuntimeEnvironment.getApplication()) }.orEmpty()

    private fun save(intent: Intent, title: String, url: String, done: (EditHomeSiteActivity) -> Boolean = { it.isFinishing }): EditHomeSiteActivity {
        val a = Robolectric.buildActivity(EditHomeSiteActivity::class.java, intent).setup().get()
        a.findViewById<EditText>(R.id.edit_site_title).setText(title)
        a.findViewById<EditText>(R.id.edit_site_url).setText(url)
        a.findViewById<Button>(R.id.button_site_save).performClick()
        waitFor { done(a) }
        return a
    }

    @Test
    fun aNewSiteIsSavedAsAUserSiteAndAnEditKeepsItsEntry() {
        val app = RuntimeEnvironment.getApplication()
        save(Intent(app, EditHomeSiteActivity::class.java).putExtra("mode", "add"), "Example", "https://example.com/")
        waitFor { grid().size == 1 }
        val added = grid().single()
        assertEquals("Example", added.title)
        assertEquals("user", added.category)

        // The edit intent carries the entry's id and current values; the check below expects the
        // same id back with the new title.
        val edit = Intent(app, EditHomeSiteActivity::class.java).putExtra("site_id", added.id).putExtra("title", added.title).putExtra("url", added.url)
        save(edit, "Example home", "https://example.com/")
        waitFor { grid().singleOrNull()?.title == "Example home" }
        assertEquals(added.id, grid().single().id)
    }

    @Test
    fun aNewSiteIsRefusedWithAToastWhenThirtySitesAreSaved() {
        val app = RuntimeEnvironment.getApplication()
        val full = (1..30).map { ShortcutItem("s$it", "Site $it", "https://s$it.example/", null, null, "user", false) }
        // join waits until all thirty sites are written before the activity starts.
        runBlocking { ShelfUpdater.update(this, app, full).join() }

        // The activity does not finish when the add is refused, so save() waits for the toast
        // instead.
        val a = save(Intent(app, EditHomeSiteActivity::class.java).putExtra("mode", "add"), "Example", "https://example.com/") { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.menu_grid_home_full), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // The stored list is unchanged, so the refused site was not added.
        assertEquals(full, grid())
    }
}
