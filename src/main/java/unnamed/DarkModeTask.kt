package unnamed

import com.renviro.app.MainActivity
import com.renviro.browser.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The menu's night item (MenuActionHandler, menu item 0): stores [mode] as the dark-mode setting,
 * persists and applies it (SettingsLoader variant 1), and shows the item's new label.
 */
class DarkModeTask(
    private val activity: MainActivity,
    private val mode: DarkMode,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.settingsRepo.update { it.copy(darkMode = mode) }
        activity.siteSettings = activity.siteSettings.copy(darkMode = mode)
        SettingsLoader(activity.settingsRepo, 1).invoke(scope)
        withContext(Dispatchers.Main) {
            // Only DarkMode.ON shows the night item as on.
            activity.browserMenu.setToggle(NavigationEvent.NIGHT, mode == DarkMode.ON, R.string.menu_grid_night_on, R.string.menu_grid_night)
        }
    }
}
