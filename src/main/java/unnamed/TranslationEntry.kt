package unnamed

import android.webkit.WebView
import kotlinx.coroutines.Job

/**
 * One tab's page translation. [url] is the run's id: the page script keys its state by it, and
 * every step started for a run stops once the tab's entry carries another one.
 */
class TranslationEntry(
    @JvmField var webView: WebView?,
    @JvmField val tabId: String,
    @JvmField val url: String,
) {
    @JvmField var status: TranslationStatus = TranslationStatus.COLLECTING
    @JvmField var source: String = ""
    @JvmField var target: String = ""
    /** Items sent to the translator so far, against the 400-item budget. */
    @JvmField var count: Int = 0
    @JvmField var fallbackUsed: Boolean = false
    @JvmField var restored: Boolean = false
    @JvmField var error: TranslationError? = null
    @JvmField var job: Job? = null
    @JvmField var drainJob: Job? = null
}
