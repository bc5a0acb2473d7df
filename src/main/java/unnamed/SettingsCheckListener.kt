package unnamed

import android.content.Context
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.renviro.app.ui.SettingsActivity
import kotlinx.coroutines.launch

/**
 * The settings switches: 0 JavaScript, 1 block pop-ups, 2 secure DNS, 3 desktop mode (saved in
 * the settings DataStore), 4 analytics consent (prefs "analytics_consent" enabled).
 */
class SettingsCheckListener(
    private val activity: SettingsActivity,
    private val variant: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        if (variant == 4) {
            activity.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", checked).apply()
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
