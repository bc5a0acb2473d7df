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
     * than enabled. Variant 0 is the menu's desktop-mode item, 1 its images item, 2 its
     * JavaScript item.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> {
                // A blank host counts as no host and changes the global setting. The per-site path
                // leaves the global settings unchanged.
                if (!host.isNullOrBlank()) {
                    SiteSettingsStore.update(activity, host, SiteToggle(1, !enabled))
                } else {
                    activity.settingsRepo.update { it.copy(desktopMode = !enabled) }
                    activity.siteSettings = activity.siteSettings.copy(desktopMode = !enabled)
                }
                // The refresh runs on the main thread after either path's write. Each variant
                // passes its own refresh code: 3, 4 or 5.
                withContext(Dispatchers.Main, ActivityRefreshJob(activity, 3))
            }
            1 -> {
                if (!host.isNullOrBlank()) {
                    SiteSettingsStore.update(activity, host, SiteToggle(2, !enabled))
                } else {
                    activity.settingsRepo.update { it.copy(loadImages = !enabled) }
                    activity.siteSettings = activity.siteSettings.copy(loadImages = !enabled)
                }
                withContext(Dispatchers.Main, ActivityRefreshJob(activity, 4))
            }
            else -> {
                if (!host.isNullOrBlank()) {
                    SiteSettingsStore.update(activity, host, SiteToggle(3, !enabled))
                } else {
                    activity.settingsRepo.update { it.copy(javaScriptEnabled = !enabled) }
                    activity.siteSettings = activity.siteSettings.copy(javaScriptEnabled = !enabled)
                }
                withContext(Dispatchers.Main, ActivityRefreshJob(activity, 5))
            }
        }
    }
}
