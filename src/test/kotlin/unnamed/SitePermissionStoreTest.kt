/*
 * Checks that SitePermissionStore keeps decisions per origin, written to site_permissions.json in
 * the files dir and read back after the cache is dropped. An origin is the scheme, the lowercased
 * host and any non-default port; paths are dropped. Loading skips unknown permissions, unknown
 * values, non-web schemes and unreadable files. Setting a permission to ASK removes the stored
 * decision.
 */
package unnamed

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SitePermissionStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The instance is shared, while the cache is static, so it is cleared before each test.
     */
    private val store = SitePermissionStore.instance

    @Before
    fun clearCache() {
        SitePermissionStore.cache = null
    }

    @Test
    fun decisionIsKeptPerOriginAndSurvivesAReload() {
        // The path is dropped and the host lowercased. Port 8443 makes the next line a separate
        // origin.
        store.setPermissions(context, "https://Example.com/page", mapOf(SitePermission.CAMERA to PermissionState.DENY))
        store.setPermissions(context, "https://example.com:8443/", mapOf(SitePermission.CAMERA to PermissionState.ALLOW))

        // The explicit default port 443 maps to the same origin as the deny above.
        assertEquals(PermissionState.DENY, store.getPermission(context, "https://example.com:443/other", SitePermission.CAMERA))
        assertEquals(PermissionState.ASK, store.getPermission(context, "https://example.com", SitePermission.MICROPHONE))
        // http is a different scheme from https, so nothing is stored and the result is ASK.
        assertEquals(PermissionState.ASK, store.getPermission(context, "http://example.com", SitePermission.CAMERA))
        assertEquals(PermissionState.ALLOW, store.getPermission(context, "https://example.com:8443", SitePermission.CAMERA))

        val file = File(context.filesDir, "site_permissions.json")
        val deadline = System.currentTimeMillis() + 5_000
        // Polls for up to 5 seconds until the file holds both origins, because the write may
        // finish after setPermissions returns.
        while (SitePermissionStore.loadPermissions(context).size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        SitePermissionStore.cache = null
        assertEquals(PermissionState.DENY, store.getPermission(context, "https://example.com", SitePermission.CAMERA))
        assertEquals(PermissionState.ALLOW, store.getPermission(context, "https://example.com:8443", SitePermission.CAMERA))
        // Names and values are written in lowercase.
        assertEquals(true, file.readText().contains("\"camera\":\"deny\""))
    }

    @Test
    fun askRemovesTheDecisionAndUnknownOrBadEntriesAreSkipped() {
        File(context.filesDir, "site_permissions.json").writeText(
            """{"HTTPS://B.test/x":{"camera":"ALLOW","nfc":"allow","microphone":"maybe"},"ftp://c.test":{"camera":"allow"}}"""
        )
        val loaded = SitePermissionStore.loadPermissions(context)
        assertEquals(mapOf("https://b.test" to mapOf(SitePermission.CAMERA to PermissionState.ALLOW)), loaded)
        File(context.filesDir, "site_permissions.json").writeText("not json")
        // A file that is not JSON loads as an empty map rather than throwing.
        assertEquals(emptyMap<String, Any>(), SitePermissionStore.loadPermissions(context))

        store.setPermissions(context, "https://a.test", mapOf(SitePermission.LOCATION to PermissionState.ALLOW))
        store.setPermissions(context, "https://a.test", mapOf(SitePermission.LOCATION to PermissionState.ASK))
        // Setting the only decision to ASK removes the whole origin entry.
        assertFalse(store.getPermissions(context).containsKey("https://a.test"))
    }
}
