/*
 * Runs TranslationManager against FakePage, a WebView that answers the page script's collect,
 * apply, restore and drainPending calls from an in-memory list of texts. Tests set the active
 * network to Wi-Fi or mobile through Robolectric and build a manager with every collaborator
 * assigned by hand. Each starts a translation on a tab key and waits until the tab's status or the
 * tabs map shows the outcome. The tests cover batching and restore, a declined metered download,
 * the 400-item budget and failure handling, checking page texts and the last toast.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.datastore.preferences.core.edit
import com.google.mlkit.nl.translate.Translation
import com.renviro.browser.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/**
 * A page whose text the translation script bridge works on: it answers the calls the manager
 * evaluates on window.__ikunTranslate the way the page script does.
 */
class FakePage(context: Context, texts: List<String>) : WebView(context) {
    /**
     * A copy taken at construction, so restore and assertions can compare against the untouched
     * texts.
     */
    val originals = texts.toList()
    val texts = texts.toMutableList()
    /**
     * Size of each apply batch, in arrival order.
     */
    val applyBatches = ArrayList<Int>()
    /**
     * Indices already handed out by collect: later collects skip them, and restore puts their
     * originals back and clears the set.
     */
    private val sent = HashSet<Int>()

    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        // Matches window.__ikunTranslate.name(args); and wraps the arguments in brackets to read
        // them as a JSON array. The second argument is the options or items JSON string.
        val call = Regex("""window\.__ikunTranslate\.(\w+)\((.*)\);$""").find(script)
        // Unmatched scripts and unknown methods answer the string null; collect and drainPending
        // answer a quoted JSON string.
        val result = if (call == null) "null" else {
            val args = JSONArray("[" + call.groupValues[2] + "]")
            when (call.groupValues[1]) {
                "collect" -> JSONObject.quote(collect(JSONObject(args.getString(1)).optInt("limit", 200)))
                "apply" -> {
                    val items = JSONArray(args.getString(1))
                    // Each applied item overwrites the page text at its id.
                    for (i in 0 until items.length()) texts[items.getJSONObject(i).getInt("id")] = items.getJSONObject(i).getString("text")
                    applyBatches.add(items.length())
                    JSONObject().put("applied", items.length()).toString()
                }
                "restore" -> { sent.forEach { texts[it] = originals[it] }; sent.clear(); "{\"restored\":1}" }
                "drainPending" -> JSONObject.quote("{\"items\":[]}")
                else -> "null"
            }
        }
        // The answer is posted to the main looper rather than given inline, so the manager
        // receives it on a later looper turn.
        resultCallback?.let { cb -> Handler(Looper.getMainLooper()).post { cb.onReceiveValue(result) } }
    }

    /**
     * Hands out unsent texts in index order up to limit and marks them sent. truncated is true
     * only when an unsent text remains past the limit: with 450 texts and limit 200, the first
     * call returns 200 with truncated true. When exactly limit texts remain, truncated is false.
     */
    private fun collect(limit: Int): String {
        val items = JSONArray()
        var truncated = false
        for (i in texts.indices) {
            if (i in sent) continue
            if (items.length() >= limit) { truncated = true; break }
            sent.add(i)
            items.put(JSONObject().put("id", i).put("text", texts[i]))
        }
        return JSONObject().put("items", items).put("truncated", truncated).toString()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TranslationManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Every scope a manager gets is kept, so stopScopes can cancel each after the test.
     */
    private val scopes = ArrayList<CoroutineScope>()

    // The settings DataStore is one per JVM: an earlier test may have saved a target language
    // (TranslateLanguageChoiceTest picks "fr"), so each test starts with none saved.
    @org.junit.Before
    fun noSavedTargetLanguage() {
        runBlocking { SettingsRepository(context).dataStore.edit { it.remove(SettingsRepository.TARGET_LANGUAGE) } }
    }

    @org.junit.After
    fun stopScopes() = scopes.forEach { it.cancel() }

    private fun network(metered: Boolean) {
        // Mobile makes the network metered and Wi-Fi not, which is what the metered test relies on
        // to reach the download question.
        val type = if (metered) ConnectivityManager.TYPE_MOBILE else ConnectivityManager.TYPE_WIFI
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
    }

    private fun manager(meteredAnswer: Boolean = false): TranslationManager {
        // Every collaborator is assigned directly on a bare TranslationManager.
        val manager = TranslationManager(0)
        manager.context = context
        manager.scope = CoroutineScope(SupervisorJob() + Dispatchers.Main).also { scopes.add(it) }
        manager.settingsRepo = SettingsRepository(context)
        manager.translator = TextTranslator()
        manager.handler = Handler(Looper.getMainLooper())
        // shutDown answers its callback at once with meteredAnswer; the default false is the
        // declining answer the metered test needs.
        manager.shutDown = { answer: (Boolean) -> Unit -> answer(meteredAnswer) }
        return manager
    }

    private fun waitFor(condition: () -> Boolean) = com.renviro.app.waitThenIdle(condition)

    @Test
    fun thePageIsTranslatedInBatchesAndRestored() {
        network(metered = false)
        val manager = manager()
        val page = FakePage(context, (0 until 120).map { "Hello world $it" })
        manager.startTranslation(page, "tab")
        waitFor { manager.tabs["tab"]?.status == TranslationStatus.TRANSLATED }
        // 120 texts go out as batches of 50, 50 and 20, all in order.
        assertEquals(listOf(50, 50, 20), page.applyBatches)
        assertEquals((0 until 120).map { "[en] Hello world $it" }, page.texts)
        assertEquals(context.getString(R.string.translate_done), ShadowToast.getTextOfLatestToast())

        manager.restoreTab("tab")
        // Restoring removes the tab's entry once the page has its originals back.
        waitFor { manager.tabs.isEmpty() }
        assertEquals(page.originals, page.texts)
        assertEquals(context.getString(R.string.translate_restore), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onAMeteredNetworkDecliningTheDownloadStops() {
        network(metered = true)
        val manager = manager(meteredAnswer = false)
        val page = FakePage(context, listOf("Hello", "World"))
        manager.startTranslation(page, "tab")
        // Declining the download ends the attempt: the tab is dropped and no apply call reaches
        // the page.
        waitFor { manager.tabs.isEmpty() }
        assertEquals(page.originals, page.texts)
        assertTrue(page.applyBatches.isEmpty())
    }

    @Test
    fun aPageOverTheBudgetGets400ItemsAndTheLimitMessage() {
        network(metered = false)
        val manager = manager()
        val page = FakePage(context, (0 until 450).map { "Line $it" })
        manager.startTranslation(page, "tab")
        waitFor { manager.tabs["tab"]?.status == TranslationStatus.TRANSLATED }
        // 450 texts exceed the 400-item budget: the first 400 are translated, the last 50 stay as
        // they were, and the limit toast is shown at some point rather than necessarily last.
        assertEquals(400, page.texts.count { it.startsWith("[en] ") })
        assertEquals(page.originals.subList(400, 450), page.texts.subList(400, 450))
        assertTrue(ShadowToast.showedToast(context.getString(R.string.translate_limit_reached)))
    }

    @Test
    fun aFailedTranslationReportsAndReleasesTheTab() {
        network(metered = false)
        val manager = manager()
        val page = FakePage(context, listOf("Fine text", "Broken " + Translation.FAIL_MARKER))
        manager.startTranslation(page, "tab")
        // One failing text drops the tab, leaves every page text as it was and ends on the failure
        // toast.
        waitFor { manager.tabs.isEmpty() }
        assertEquals(context.getString(R.string.translate_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(page.originals, page.texts)
    }
}
