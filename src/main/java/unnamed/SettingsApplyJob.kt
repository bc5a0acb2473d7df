package unnamed

import com.renviro.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Flips one of the activity's boolean settings. With a site host the change is stored
 * as a per-site override; without one it is written to the global settings and applied
 * to the activity's current state. Afterwards the activity is refreshed on the main thread.
 */
class SettingsApplyJob(
    private val host: String?,
    private val activity: MainActivity,
    private val enabled: Boolean,
    private val variant: Int,
) : suspend (CoroutineScope) -> Unit {

    /**
     * enabled is the value before the flip, so every branch stores and applies !enabled rather
     * than enabled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> {
                // A blank host counts as no host and changes the global setting. The per-site path
                // leaves settingsState unchanged.
                if (!host.isNullOrBlank()) {
                    SiteSettingsStore.update(activity, host, SiteToggle(3, !enabled))
                } else {
                    ub7.a(activity.settingsRepo.dataStore, SettingToggleEdit(!enabled, 1))
                    activity.settingsState = activity.settingsState.copy(adBlockEnabled = !enabled)
                }
                // The refresh runs on the main thread after either path's write. Each variant
                // passes its own refresh code: 3, 4 or 5.
                withContext(Dispatchers.Main, ActivityRefreshJob(activity, 3))
            }
            1 -> {
                if (!host.isNullOrBlank()) {
                    SiteSettingsStore.update(activity, host, SiteToggle(2, !enabled))
                } else {
                    ub7.a(activity.settingsRepo.dataStore, SettingToggleEdit(!enabled, 3))
                    activity.settingsState = activity.settingsState.copy(imagesBlocked = !enabled)
                }
                withContext(Dispatchers.Main, ActivityRefreshJob(activity, 4))
            }
            else -> {
                if (!host.isNullOrBlank()) {
                    SiteSettingsStore.update(activity, host, SiteToggle(1, !enabled))
                } else {
                    ub7.a(activity.settingsRepo.dataStore, SettingToggleEdit(!enabled, 2))
                    activity.settingsState = activity.settingsState.copy(desktopMode = !enabled)
                }
                withContext(Dispatchers.Main, ActivityRefreshJob(activity, 5))
            }
        }
    }
}
