package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SiteSettingsStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun eachToggleOverridesOnlyItsOwnSettingForThatSite() {
        SiteSettingsStore.update(context, "www.Example.com", SiteToggle(1, true))
        SiteSettingsStore.update(context, "example.com", SiteToggle(2, false))
        SiteSettingsStore.update(context, "example.com", SiteToggle(3, false))
        // Setting 3 flips back to true here, so only setting 2 ends up false in the expected
        // override.
        SiteSettingsStore.update(context, "example.com", SiteToggle(3, true))

        assertEquals(SiteOverride(desktopMode = true, loadImages = false, javaScriptEnabled = true), SiteSettingsStore.get(context, "EXAMPLE.com"))
        // Other sites, and no site at all, follow the global settings.
        assertNull(SiteSettingsStore.get(context, "other.example.com"))
        assertNull(SiteSettingsStore.get(context, " "))
        // An update with a null host is accepted without throwing and leaves nothing to read.
        SiteSettingsStore.update(context, null, SiteToggle(1, true))
        assertNull(SiteSettingsStore.get(context, null))
    }
}
