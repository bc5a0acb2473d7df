/*
 * Translates each text in list order, holding one permit of the shared semaphore around each
 * backend call. It joins the results with no separator.
 */
package unnamed

import com.google.mlkit.nl.translate.Translator
import kotlinx.coroutines.sync.Semaphore

class TextBatchTranslator(
    private val texts: List<String>,
    private val provider: Semaphore,
    private val backend: TextTranslator,
    private val backendTranslator: Translator,
    private val sourceLanguage: String,
    private val targetLanguage: String,
) {
    suspend fun translateAll(): String {
        val categorized = texts.map { t ->
            // Hold a permit for the duration of each translation
            provider.acquire()
            try {
                backend.translate(backendTranslator, sourceLanguage, targetLanguage, t)
            } finally {
                // Releasing in finally means a failed translation still returns its permit.
                provider.release()
            }
        }
        // For example, ["a","b"] translated to ["A","B"] gives "AB".
        return categorized.joinToString("")
    }
}
