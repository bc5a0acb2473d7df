package unnamed

import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.renviro.app.ui.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The settings switches: 0 JavaScript, 1 block pop-ups, 2 secure DNS, 3 desktop mode (saved in
 * the settings DataStore), 4 analytics consent (setAnalyticsConsent: prefs "analytics_consent" enabled, analytics started
 * or its data cleared).
 */
class SettingsCheckListener(
    private val activity: SettingsActivity,
    private val variant: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        if (variant == 4) {
            // Saves the consent, then starts analytics or clears what it had collected.
            activity.lifecycleScope.launch(Dispatchers.IO) { setAnalyticsConsent(activity, checked) }
            return
        }
        activity.lifecycleScope.launch {
            activity.settingsRepo.update {
                when (variant) {
                    0 -> it.copy(javaScriptEnabled = checked)
                    1 -> it.copy(blockPopups = checked)
                    2 -> it.copy(
                        dohEnabled = checked,
                        networkMode = if (checked) SiteSettings.NETWORK_MODE_DOH else SiteSettings.NETWORK_MODE_AUTO,
                    )
                    else -> it.copy(desktopMode = checked)
                }
            }
            if (variant == 2) SettingsInitJob(4, activity).run()
        }
    }
}
