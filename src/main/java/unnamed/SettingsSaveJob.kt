package unnamed

import com.renviro.app.ui.SettingsActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Settings' background jobs. Kind 1: clears the cache (the WebView's cache lives in the app's cache folder). */
class SettingsSaveJob(
    private val activity: SettingsActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
