/*
 * Checks that SiteFontListener changes a site's text zoom in steps of 10 up to 200. Each change is
 * stored in SiteSettingsStore under the host, shown as a percentage in the binding's fontValue
 * label, and reported to the callback held by the ParserContext. Its first argument picks the
 * direction: 1 steps up and 0 steps down. Both listeners share one DefaultPolicy that holds the
 * current value.
 */
package unnamed

import android.widget.ImageButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SiteFontListenerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun textSizeStepsByTenIsStoredForTheSiteAndStopsAt200() {
        // Collects the host passed to the change callback on each change that counts.
        val changed = mutableListOf<Any?>()
        val prefs = ParserContext(24, context, { host: Any? -> changed += host }, null)
        val binding = SiteSettingsBinding().apply { fontValue = TextView(context) }
        // Starting at 190 means one step up reaches the 200 cap.
        val working = DefaultPolicy().apply { value = 190 }
        val plus = SiteFontListener(1, binding, prefs, working, "example.com")
        val button = ImageButton(context)

        // 190 + 10 = 200: the value is stored for example.com, the label reads 200%, and the
        // callback fires once.
        plus.onClick(button)
        assertEquals(200, SiteSettingsStore.get(context, "example.com")?.textZoom)
        assertEquals("200%", binding.fontValue.text.toString())
        assertEquals(listOf<Any?>("example.com"), changed)

        // At the top of the range a tap changes nothing and tells no one.
        plus.onClick(button)
        assertEquals(listOf<Any?>("example.com"), changed)
        // The down listener reads the shared value of 200 and steps it to 190.
        SiteFontListener(0, binding, prefs, working, "example.com").onClick(button)
        assertEquals(190, SiteSettingsStore.get(context, "example.com")?.textZoom)
    }
}
