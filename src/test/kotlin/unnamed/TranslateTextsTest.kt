/*
 * Checks translateTexts and TextBatchTranslator with the ML Kit translation API. Each result comes
 * back as the target code in brackets followed by the source text, so chunk boundaries are
 * visible. The tests cover 1 200-character chunking in order, reuse of one client per language
 * pair held in TextTranslator.pending, the mapping of failures to TranslationError values, and
 * repeats served from the cache.
 */
package unnamed

import android.app.Application
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TranslateTextsTest {

    @Test
    fun longTextsGoOutIn1200CharChunksAndComeBackInOrderOnOneClientPerPair() = runBlocking(Dispatchers.IO) {
        val holder = TextTranslator()
        val long = "a".repeat(2500)
        val result = translateTexts(listOf("short", long), "en", "zh", holder)
        // 2 500 characters split as 1 200 + 1 200 + 100, each chunk translated on its own and
        // joined in order with no separator.
        assertEquals(listOf("[zh] short", "[zh] " + "a".repeat(1200) + "[zh] " + "a".repeat(1200) + "[zh] " + "a".repeat(100)), result.texts)
        assertEquals(true, result.modelDownloaded)

        // pending holds the client of the last pair: the same en to zh pair keeps it, while en to
        // ja replaces it.
        val client = holder.pending.get()
        translateTexts(listOf("again"), "en", "zh", holder)
        assertSame(client, holder.pending.get())
        translateTexts(listOf("again"), "en", "ja", holder)
        assertNotSame(client, holder.pending.get())
    }

    @Test
    fun aFailedTextFailsTheCallAndIsToldApartFromAMissingModel() = runBlocking(Dispatchers.IO) {
        try {
            translateTexts(listOf("ok", "bad " + Translation.FAIL_MARKER), "en", "de", TextTranslator())
            fail("no failure")
        } catch (e: Exception) {
            // One failing text fails the whole call, and ExceptionMapper classes the exception as
            // OTHER, not MODEL_DOWNLOAD.
            assertEquals(TranslationError.OTHER, ExceptionMapper.map(e))
        }
        // Translating ko to fr directly, with no download step, fails in a way ExceptionMapper
        // reads as a missing model.
        val noModel = Translation.getClient(com.google.mlkit.nl.translate.TranslatorOptions.Builder()
            .setSourceLanguage("ko").setTargetLanguage("fr").build())
        try {
            Tasks.await(noModel.translate("x"))
            fail("no failure")
        } catch (e: Exception) {
            assertEquals(TranslationError.MODEL_DOWNLOAD, ExceptionMapper.map(e))
        }
    }

    @Test
    fun batchTranslationJoinsInOrderAndRepeatsComeFromTheCache() = runBlocking(Dispatchers.IO) {
        var calls = 0
        val counting = object : Translator {
            override fun downloadModelIfNeeded(conditions: DownloadConditions): Task<Void> = Tasks.forResult(null)
            override fun translate(text: String): Task<String> { calls++; return Tasks.forResult(text.uppercase()) }
            override fun close() {}
        }
        // Items ab, empty, cd, ab: the empty text and the repeated ab make no call, so only two
        // calls reach the translator and the joined output is ABCDAB.
        val batch = TextBatchTranslator(listOf("ab", "", "cd", "ab"), Semaphore(1), TextTranslator(), counting, "en", "de")
        assertEquals("ABCDAB", batch.translateAll())
        assertEquals(2, calls)
    }
}
