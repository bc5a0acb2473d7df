package unnamed

import android.content.Context
import android.view.View

/**
 * The site-settings sheet's text size buttons: kind 0 makes the text 10 points smaller, kind 1
 * larger, within 50..200. The new zoom is stored for the host, shown, and the host handed to the
 * sheet's change callback.
 */
class SiteFontListener(
    private val kind: Int,
    private val binding: SiteSettingsBinding,
    private val prefs: ParserContext,
    private val working: DefaultPolicy,
    private val host: String,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val step = if (kind == 0) -10 else 10
        val next = (working.value + step).coerceIn(50, 200)
        // At either end of the range the button changes nothing.
        if (next == working.value) return
        working.value = next
        SiteSettingsStore.setTextZoom(prefs.activity as Context, host, next)
        ParserContext.bindSettings(binding, prefs, working)
        @Suppress("UNCHECKED_CAST")
        (prefs.onSiteChanged as Function1<Any?, Any?>).invoke(host)
    }
}
