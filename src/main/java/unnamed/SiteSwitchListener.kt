package unnamed

import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.renviro.app.MainActivity
import kotlinx.coroutines.launch

/**
 * The site-settings sheet's switches, by kind: 0 desktop site, 1 JavaScript, 2 images (stored as
 * the host's own setting), 3 block ads (the host leaves or joins the ad-block whitelist). The host
 * is then handed to the sheet's change callback.
 */
class SiteSwitchListener(
    private val kind: Int,
    private val binding: SiteSettingsBinding,
    private val prefs: ParserContext,
    private val working: DefaultPolicy,
    private val host: String,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val activity = prefs.activity as MainActivity
        @Suppress("UNCHECKED_CAST")
        val onChanged = prefs.onSiteChanged as Function1<Any?, Any?>
        when (kind) {
            0 -> SiteSettingsStore.update(activity, host, SiteToggle(1, isChecked))
            1 -> SiteSettingsStore.update(activity, host, SiteToggle(3, isChecked))
            2 -> SiteSettingsStore.update(activity, host, SiteToggle(2, isChecked))
            else -> {
                // The switch reads "block ads"; a whitelisted host has its ads allowed. The
                // whitelist toggle runs only when the switch and the whitelist disagree.
                val adsAllowed = DomainMatcher.matches(host, activity.siteSettings.adBlockWhitelist)
                if (adsAllowed != isChecked) return
                activity.lifecycleScope.launch {
                    resolveSiteSettings(activity, host)
                    onChanged.invoke(host)
                }
                return
            }
        }
        onChanged.invoke(host)
    }
}
