package unnamed

import android.os.Handler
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
    private val names: List<CollectedItem>,
    private val sample: String
) {

    /**
     * Lambda 调用
     */
    suspend fun CoroutineScope.invoke() {
        try {
            val mode = TranslationMode.VIEWPORT
            // The first batch asks about a metered network (translateItems, with the language);
            // a no releases the tab, and the steps after it find no entry.

            val limitedNames = translator.limitBatch(tab, text, names)
            // mode is fixed to VIEWPORT above, so viewport is always true here.
            val viewport = mode == TranslationMode.VIEWPORT
            translator.translateItems(tab, text, limitedNames, viewport, sample)
            translator.collectAndTranslate(tab, text)

            withContext(Dispatchers.Main) {
                translator.onTranslateDone(tab, text)
            }
        } catch (e: Throwable) {
            Log.w("Translation", "翻译失败 tab=$tab", e)
            val err = ExceptionMapper.map(e)
            // Failure still reaches the tab as an empty result carrying the mapped error.
            (translator.handler as Handler).post {
                translator.onTranslateFailed(tab, text, err)
            }
        }
    }
}
