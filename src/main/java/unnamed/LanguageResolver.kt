package unnamed

import com.google.android.gms.tasks.Tasks
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.languageid.LanguageIdentifier
import com.google.mlkit.nl.translate.TranslateLanguage
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The language pair of a page translation, or abort when it may not go ahead. */
class ResolvedLanguages(val source: String, val target: String, val abort: Boolean)

object LanguageResolver {
    /**
     * Detects the sample's language (English when it can't be told) and pairs it with [preferred].
     * Getting the pair's model may need a download, so [ensureNetwork] is asked; a no aborts.
     * Detection waits on the identifier, which Tasks.await refuses on the main thread.
     */
    suspend fun resolve(sample: String, preferred: String, ensureNetwork: suspend () -> Boolean): ResolvedLanguages {
        val source = withContext(Dispatchers.Default) { detect(sample) }
        val allowed = ensureNetwork()
        return ResolvedLanguages(source, preferred, !allowed)
    }

    fun detect(sample: String): String {
        val identifier = LanguageIdentification.getClient()
        return try {
            val tag = Tasks.await(identifier.identifyLanguage(sample.take(400)), 10, TimeUnit.SECONDS)
            if (tag == LanguageIdentifier.UNDETERMINED_LANGUAGE_TAG) TranslateLanguage.ENGLISH
            else TranslateLanguage.fromLanguageTag(tag) ?: TranslateLanguage.ENGLISH
        } catch (e: Exception) {
            TranslateLanguage.ENGLISH
        } finally {
            identifier.close()
        }
    }
}
