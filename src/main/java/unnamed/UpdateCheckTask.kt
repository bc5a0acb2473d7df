package unnamed

import com.renviro.app.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Kind 5: the menu's "check for update" (menu item 16): checkForUpdate (UpdateCheckCoroutine) on the
 * update JSON at the setting `update_json_url` (prefs "app_update_badge"), with the install prompt.
 */
class UpdateCheckTask(
    private val activity: MainActivity,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        checkForUpdate(activity, AppUpdateManager.getUpdateJsonUrl(activity), true)
    }
}
