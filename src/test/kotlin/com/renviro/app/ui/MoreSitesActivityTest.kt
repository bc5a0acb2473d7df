/*
 * Drives MoreSitesActivity against a local HomeBackend that serves two catalogue sites. The test
 * checks that the popular list loads, that a keyboard search narrows it to one match, and that
 * toggling that site adds it to, then removes it from, the items ShelfUpdater stores. The
 * backend's base url is written into the api_zones preferences and applied through ClickSources
 * before the activity starts, so the screen's requests reach that server.
 */
package com.renviro.app.ui

import android.content.Context
import android.view.inputmethod.EditorInfo
import com.renviro.browser.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.ClickSources
import unnamed.ShelfUpdater
import com.renviro.app.waitFor
import stubs.backend.HomeBackend

/** More Sites: the popular list and the catalogue search from the backend stand-in, add/remove by tap. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MoreSitesActivityTest {
    /**
     * Two catalogue entries. Only id 7 carries a uuid, and only its title matches the search for
     * "kotlin".
     */
    private val backend = HomeBackend(0, JSONArray().put(
        JSONObject().put("id", 7).put("uuid", "6f1c2b3a-0000-4000-8000-000000000007").put("title", "Kotlin Docs").put("url", "https://kotlinlang.org/docs")
    ).put(JSONObject().put("id", 8).put("title", "Weather").put("url", "https://weather.example/")).toString())

    /**
     * Shuts the backend down after each test.
     */
    @After
    fun close() = backend.close()

    /**
     * Reads the stored shelf and returns its urls. A null result counts as an empty list.
     */
    private fun gridUrls(context: Context) = runBlocking { ShelfUpdater.loadItems(context) }.orEmpty().map { it.url }

    @Test
    fun popularSitesThenASearchAndATapAddsAndRemovesTheSite() {
        val app = RuntimeEnvironment.getApplication()
        // commit() writes at once, so the url is in place before applyZones reads it.
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit().putString("base_urls", backend.baseUrl()).commit()
        ClickSources.applyZones(app)
        val a = Robolectric.buildActivity(MoreSitesActivity::class.java).setup().get()
        waitFor { a.sitesAdapter?.items?.isNotEmpty() == true }
        assertEquals(a.getString(R.string.more_sites_hot_title), a.binding.sectionTitle.text.toString())

        a.binding.searchInput.setText("kotlin")
        // Sends the IME search action, which starts the catalogue query the way the keyboard's
        // search key does.
        a.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { a.sitesAdapter!!.items.map { it.title } == listOf("Kotlin Docs") }
        assertEquals(a.getString(R.string.more_sites_search_result), a.binding.sectionTitle.text.toString())

        val site = a.sitesAdapter!!.items.single()
        // toggleSite flips the site's state: the first call adds it to the shelf and the call
        // below removes it again.
        a.toggleSite(site)
        waitFor { "https://kotlinlang.org/docs" in gridUrls(a) }
        // The site keeps the server's id, which its click reports carry.
        assertEquals("7", runBlocking { ShelfUpdater.loadItems(a) }!!.single().id)
        a.toggleSite(site)
        waitFor { "https://kotlinlang.org/docs" !in gridUrls(a) }
    }
}
