package unnamed

import com.renviro.app.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * The refresh after a site setting was flipped (SettingsApplyJob; code 3 desktop mode, 4 images,
 * 5 JavaScript): the current page takes the new settings and reloads, and the menu shows them.
 */
class ActivityRefreshJob(
    private val activity: MainActivity,
    private val code: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.refreshIfNeeded(true)
    }
}
