package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 翻译指定标签页的一批文本，失败时在主线程回报错误
 */
class TabTranslateLambda(
    private val translator: TranslationManager,
    private val tab: String,
    private val text: String,
    private val names: List<String>,
    private val targetLanguage: String
) {

    /**
     * Lambda 调用
     */
    suspend fun CoroutineScope.invoke() {
        try {
            val mode = TranslationMode.VIEWPORT
            // On a metered network nothing is translated; old data is only collected on the main
            // thread, then the call returns.
            if (!translator.isUnmeteredNetwork()) {
                withContext(Dispatchers.Main) {
                    translator.collectOldData()
                }
                return
            }

            val limitedNames = translator.limitBatch(tab, text, names)
            // mode is fixed to VIEWPORT above, so viewport is always true here.
            val viewport = mode == TranslationMode.VIEWPORT
            translator.translateBatch(tab, text, limitedNames, viewport, targetLanguage)
            translator.collectAndTranslate(tab, text)

            withContext(Dispatchers.Main) {
                translator.collectAndReport(tab, 1)
            }
        } catch (e: Throwable) {
            Log.w("Translation", "翻译失败 tab=$tab", e)
            val err = ExceptionMapper.map(e)
            // Failure still reaches the tab as an empty result carrying the mapped error.
            translator.handler.post {
                translator.addTranslated(tab, emptyMap(), err)
            }
        }
    }
}
