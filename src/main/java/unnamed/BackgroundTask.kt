/*
 * Removes every cookie from the WebView cookie store, then flushes the store so the change is
 * written to persistent storage and not only held in memory.
 */
package unnamed

import android.webkit.CookieManager
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Settings' background jobs without a screen. Kind 3: removes every cookie. */
class BackgroundTask(
    private val arg: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cookies = CookieManager.getInstance()
        cookies.removeAllCookies(null)
        cookies.flush()
    }
}
