/*
 * Polls a tab's page every 2.5 seconds for pending elements and translates each batch it gets.
 * Every pass reads the tab again from manager.tabs. The coroutine ends once the tab is missing,
 * has no WebView, has a url that differs from targetLanguage, or has a status other than
 * TRANSLATED. While count is 400 or more, it only waits.
 */
package unnamed

import android.util.Log
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONObject

internal class TranslationDrainCoroutine(
    private val manager: TranslationManager,
    private val tabId: String,
    private val targetLanguage: String
) {
    /**
     * 标签页已翻译且尝试次数未达到上限时，按固定间隔从页面拉取一批待翻译元素并翻译。
     */
    public suspend fun CoroutineScope.run() {
        while (isActive) {
            delay(2500L)
            val state = manager.tabs[tabId] ?: return
            if (state.url != targetLanguage || state.status != TranslationStatus.TRANSLATED) return
            if (state.count < 400) {
                val webView = state.webView ?: return
                // An exception in this pass is logged, and the loop goes on to the next interval.
                runCatching {
                    val script = "window.__ikunTranslate.drainPending(" + JSONObject.quote(targetLanguage) + "," +
                        JSONObject.quote("{\"limit\":30}") + ");"
                    // Suspends until evaluateOnView calls done; the result is parsed as a JSON
                    // string and may be null, in which case this batch is skipped.
                    val drain = suspendCoroutine<String?> { cont ->
                        manager.evaluateOnView(
                            webView = webView,
                            script = script,
                            done = { cont.resume(TranslationManager.parseJsonString(it)) }
                        )
                    }
                    if (drain != null) {
                        val items = TranslationManager.parseCollectItems(drain)
                        if (items.isNotEmpty()) {
                            // Items are capped by limitBatch before translation, and language
                            // detection is turned off.
                            val limited = manager.limitBatch(tabId, targetLanguage, items)
                            manager.translateItems(
                                tab = tabId,
                                url = targetLanguage,
                                items = limited,
                                detectLanguage = false,
                                sample = ""
                            )
                        }
                    }
                }.onFailure { error ->
                    Log.w("Translation", "drain 翻译失败 tab=$tabId", error)
                }
            }
        }
    }
}
