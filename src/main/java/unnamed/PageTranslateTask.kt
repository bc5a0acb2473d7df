package unnamed

import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * After a target language was chosen from the translate item's long-press chooser
 * (MenuActionHandler kind 11, [language] the chosen code, already saved): the tab's page is
 * translated again, from the start, into it.
 */
class PageTranslateTask(
    private val language: String,
    private val manager: TranslationManager,
    private val tabId: String,
    private val webView: WebView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            manager.startTranslation(webView, tabId)
        }
    }
}
