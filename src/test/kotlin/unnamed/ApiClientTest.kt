package unnamed

import android.content.Context
import java.io.IOException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = LocalBackend(
        listOf(
            JSONObject().put("id", 11).put("uuid", "u-1").put("title", "Cat Videos").put("url", "https://cats.example/").put("icon", ""),
            JSONObject().put("id", 12).put("title", "Dog News").put("url", "https://dogs.example/"),
            JSONObject().put("id", 13).put("title", "No url").put("url", " "),
        )
    )
    private val down = LocalBackend().apply { down = true }

    @After
    fun stop() {
        backend.close()
        down.close()
    }

    private fun configure(vararg bases: String) {
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
            .putString("node_bases", bases.joinToString(",")).commit()
        ApiClient.init(app)
    }

    @Test
    fun siteSearchAsksTheNextNodeWhenOneFailsAndParsesTheSitesFound() {
        configure(down.baseUrl, backend.baseUrl)
        val found = ApiClient.parseSites(ApiClient.request(app, "GET", "/api/v1/sites/search?q=CAT&limit=50&offset=0", null))
        assertEquals(listOf(SiteQuery(11L, "u-1", "Cat Videos", "https://cats.example/", null, false)), found.sites)
    }

    @Test
    fun anAnswerWithOkFalseOrNoNodeAtAllIsAnError() {
        configure(backend.baseUrl)
        val error = runCatching { ApiClient.request(app, "GET", "/api/v1/sites/search?q=", null) }.exceptionOrNull()
        assertTrue(error is IOException)
        assertEquals("empty query", error!!.message)

        configure()
        assertTrue(runCatching { ApiClient.request(app, "GET", "/api/v1/sites/search?q=x", null) }.exceptionOrNull() is IOException)
    }

    @Test
    fun theBundledDefaultSitesAreReadFromTheAsset() {
        val sites = ApiClient.defaultSites(app).sites
        assertTrue(sites.isNotEmpty())
        assertTrue(sites.all { it.url.startsWith("https://") && it.uuid != null })
    }
}
