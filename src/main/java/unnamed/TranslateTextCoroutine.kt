/*
 * Translates texts with an ML Kit on-device translator, downloading the model first if needed. The
 * client is cached in the shared holder per language pair. Each text is split into chunks, and the
 * texts are translated concurrently under one four-permit semaphore. Results come back in input
 * order.
 */
package unnamed

import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

suspend fun translateTexts(
    texts: List<String>,
    sourceLang: String,
    targetLang: String,
    holder: TextTranslator
): TranslationResult {
    // Returns at once for empty input, with false as the last flag and the holder untouched.
    if (texts.isEmpty()) {
        return TranslationResult(sourceLang, targetLang, emptyList(), false)
    }
    // Reuse the held client while the language pair is unchanged.
    val client: Translator = synchronized(holder) {
        val reuse = holder.sourceLang == sourceLang && holder.targetLang == targetLang
        if (reuse) {
            holder.pending.get()?.let { return@synchronized it as Translator }
        }
        (holder.pending.getAndSet(null) as Translator?)?.close()
        val options = TranslatorOptions.Builder()
            .setSourceLanguage(sourceLang)
            .setTargetLanguage(targetLang)
            .build()
        val created = Translation.getClient(options)
        holder.pending.set(created)
        holder.sourceLang = sourceLang
        holder.targetLang = targetLang
        created
    }
    val conditions = DownloadConditions.Builder().build()
    // Blocks the thread up to 120 seconds. A failure or timeout is rethrown, and non-Exception
    // throwables are wrapped.
    runCatching { Tasks.await(client.downloadModelIfNeeded(conditions), 120, TimeUnit.SECONDS) }
        .exceptionOrNull()
        ?.let { throw (it as? Exception) ?: Exception(it) }
    val limiter = Semaphore(4)
    val chunks = texts.map { text -> chunkText(text) }
    val translated = coroutineScope {
        chunks.map { parts ->
            async { TextBatchTranslator(parts, limiter, holder, client, sourceLang, targetLang).translateAll() }
        }.awaitAll()
    }
    return TranslationResult(sourceLang, targetLang, translated, true)
}

/**
 * Splits text into pieces of at most limit characters. For example, 2500 characters with limit
 * 1200 give 1200, 1200 and 100.
 */
fun chunkText(source: String, limit: Int = 1200): List<String> {
    if (source.length <= limit) return listOf(source)
    val parts = ArrayList<String>(source.length / limit + 1)
    var offset = 0
    while (offset < source.length) {
        val end = minOf(offset + limit, source.length)
        parts.add(source.substring(offset, end))
        offset = end
    }
    return parts
}
