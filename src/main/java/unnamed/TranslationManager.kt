/*
 * Drives translation of a WebView page for one tab. A script asset is injected and its collect
 * call returns JSON items with ids and texts. Those texts are translated in chunks off the main
 * thread and written back through the script's apply call. Per-tab state lives in tabs, and every
 * asynchronous step re-checks that the entry's url field still equals the run id it started with,
 * so results from a released or restarted run are dropped. onCollectDone moves a run to
 * TRANSLATING and onTranslateDone to TRANSLATED, while releaseTab ends it on failure, restore or a
 * new start.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log
import android.webkit.WebView
import android.widget.Toast
import com.renviro.browser.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import com.google.mlkit.nl.translate.Translator
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Dependencies are held as Any? and cast where used, so context, scope, settingsRepo, translator
 * and handler must already hold a Context, CoroutineScope, SettingsRepository, TextTranslator and
 * Handler before any method that reads them runs, or the cast fails.
 */
class TranslationManager {
    @JvmField var context: Any? = null
    @JvmField var scope: Any? = null
    @JvmField var settingsRepo: Any? = null
    @JvmField var translator: Any? = null
    /**
     * Holds one entry per tab id; the entry's url field holds the run id that callbacks compare
     * against.
     */
    @JvmField var tabs = ConcurrentHashMap<String, TranslationEntry>()
    /**
     * Holds the watchdog job from watchTab for each tab, cancelled when the tab is released or
     * restarted.
     */
    @JvmField var jobs = ConcurrentHashMap<String, Job>()
    @JvmField var handler: Any? = null
    /**
     * One-shot callback taken by onTranslateRestored; while set, it replaces the restore toast and
     * the analytics event.
     */
    @JvmField var restoreHook: Any? = null
    /** Asks whether the model may be downloaded on a metered network (MeteredDownloadPrompt). */
    @JvmField var shutDown: Any? = null
    /** Told the id of a tab whose translation state changed (TranslationEvents). */
    @JvmField var resetScreenshot: Any? = null

    constructor(mode: Int)

    /**
     * Unknown tabs count as idle, and so do TRANSLATED tabs; only the collecting and translating
     * phases count as busy.
     */
    fun isBusy(tab: String): Boolean {
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return false
        return entry.status == TranslationStatus.COLLECTING || entry.status == TranslationStatus.TRANSLATING
    }

    // On a metered network the user is asked, and a missing answer counts as a refusal.
    suspend fun isUnmeteredNetwork(): Boolean {
        val connectivityManager = (context as Context).getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing connectivity service or an unmetered active network allows the download
        // without asking.
        if (connectivityManager == null || !connectivityManager.isActiveNetworkMetered) return true
        // The prompt may wait up to 120000 ms before withTimeoutOrNull gives up with null.
        val answer = withTimeoutOrNull(120000L) { MeteredDownloadPrompt.await(shutDown, handler) }
        return answer ?: false
    }

    /**
     * Starts a new run for the tab. Releasing any earlier run first gives the tab a new random id,
     * so callbacks from the old run fail their id check and stop.
     */
    fun startTranslation(webView: WebView, tab: String) {
        releaseTab(tab)
        val translationId = UUID.randomUUID().toString()
        (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] = TranslationEntry(webView, tab, translationId)
        val scope = this.scope as CoroutineScope
        scope.launch { warmUp(tab, translationId) }
        val jobs = this.jobs as ConcurrentHashMap<String, Job>
        jobs.remove(tab)?.cancel()
        jobs[tab] = scope.launch { watchTab(tab, translationId) }
        showMessage(R.string.translate_in_progress)
        postRefresh(tab)
        val startCollect = { beginCollect(webView, translationId, tab) }
        val assets = webView.context.applicationContext.assets
        // The script is read from assets once and cached only when non-empty. A read failure is
        // logged and yields an empty string; nothing is cached, so the next start tries again.
        val script = ScriptCache.script ?: try {
            val inputStream = assets.open("translation/page_translate.js")
            val bufferedReader = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8), 8192)
            val text = bufferedReader.use { it.readText() }
            if (text.isNotEmpty()) ScriptCache.script = text
            text
        } catch (e: Throwable) {
            Log.w("Translation", "读取翻译脚本失败", e)
            ""
        }
        // Without a script the guarded collect call still runs, but it returns no string, so
        // onCollectDone receives null and fails the run.
        if (script.isBlank()) {
            startCollect()
            return
        }
        try {
            // Collect starts only from the injection callback, so the script's functions exist by
            // then.
            webView.evaluateJavascript(script) { startCollect() }
        } catch (e: Exception) {
            Log.w("Translation", "翻译脚本注入失败", e)
            startCollect()
        }
    }

    /** Reads the target language ahead, so the menu and the first batch have it. */
    suspend fun warmUp(tab: String, translationId: String) {
        val target = resolveTargetLanguage()
        val entry = tabs[tab] ?: return
        // Fills the target only if the run is still current and no target has been set, so it
        // never overwrites a pair already set by translateItems.
        if (entry.url == translationId && entry.target.isEmpty()) entry.target = target
    }

    /** Fails a run whose collect takes over 45 s, or whose translation runs past 180 s in all. */
    suspend fun watchTab(tab: String, translationId: String) {
        // Each check re-reads the entry, so a released or restarted tab ends the watch. Failure is
        // reported on Main because it toasts and releases the tab.
        delay(45000L)
        val collecting = tabs[tab] ?: return
        if (collecting.url != translationId) return
        if (collecting.status == TranslationStatus.COLLECTING) {
            withContext(Dispatchers.Main) { onTranslateFailed(tab, translationId, TranslationError.OTHER) }
            return
        }
        // Sleeps for the rest of the budget: 180000 − 45000 = 135000 ms.
        delay(180000L - 45000L)
        val translating = tabs[tab] ?: return
        if (translating.url == translationId && translating.status == TranslationStatus.TRANSLATING) {
            withContext(Dispatchers.Main) { onTranslateFailed(tab, translationId, TranslationError.OTHER) }
        }
    }

    /** Collects the visible part of the page first; onCollectDone takes the result. */
    fun beginCollect(webView: WebView, translationId: String, tab: String) {
        // The options go in as a quoted JSON string, so the script receives
        // {"viewport":true,"limit":200} as text. The run id is quoted the same way so it stays
        // inside a JS string literal.
        val statement = "window.__ikunTranslate&&window.__ikunTranslate.collect(${JSONObject.quote(translationId)},${JSONObject.quote("{\"viewport\":true,\"limit\":200}")});"
        evaluateOnView(webView, statement) { onCollectDone(tab, translationId, parseJsonString(it)) }
    }

    /**
     * The run has translated what it collected: the page's observer is turned on for new text,
     * which a drain job translates every few seconds, and the tab counts as translated.
     */
    fun onTranslateDone(tab: String, url: String) {
        val entry = tabs[tab] ?: return
        if (entry.url != url) return
        val webView = entry.webView
        if (webView != null) {
            val script = "window.__ikunTranslate&&window.__ikunTranslate.enableObserver(${JSONObject.quote(url)});"
            (handler as Handler).post { webView.evaluateJavascript(script, null) }
            // Any earlier drain job is cancelled before the new one starts, so this method leaves
            // one drain per entry.
            entry.drainJob?.cancel()
            val drain = TranslationDrainCoroutine(this, tab, url)
            entry.drainJob = (scope as CoroutineScope).launch { with(drain) { run() } }
        }
        // A restore asked for meanwhile wins; otherwise only TRANSLATING moves on, so a repeated
        // completion does not toast or log twice.
        if (entry.restored) {
            onTranslateRestored(tab, url)
        } else if (entry.status == TranslationStatus.TRANSLATING) {
            entry.status = TranslationStatus.TRANSLATED
            entry.error = null
            showMessage(R.string.translate_done)
            postRefresh(tab)
            // Reports the size through sizeBucket over all items counted for the run; for example,
            // a count of 120 becomes "51_200".
            RemoteIppClient.logTranslatePageDone(context as Context, entry.source, entry.target, sizeBucket(entry.count), "ok")
        }
    }

    fun restoreTab(tab: String) {
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return
        // Only a finished run that is not yet restored qualifies. The restored flag also sends a
        // later onTranslateDone to onTranslateRestored.
        if (entry.status != TranslationStatus.TRANSLATED || entry.restored) return
        // The translate and drain jobs stop first, so no new text is applied while the page is
        // being reset.
        entry.job?.cancel()
        entry.job = null
        entry.drainJob?.cancel()
        entry.drainJob = null
        entry.restored = true
        val webView = entry.webView
        val language = entry.url
        if (webView != null) {
            // Restore is keyed by the same run id as collect and apply. onTranslateRestored runs
            // once the page answers and re-checks that the run is still current.
            evaluateOnView(webView, "window.__ikunTranslate&&window.__ikunTranslate.restore(${JSONObject.quote(language)});") {
                onTranslateRestored(tab, entry.url)
            }
        } else {
            onTranslateRestored(tab, language)
        }
    }

    fun releaseTab(tab: String) {
        (jobs as ConcurrentHashMap<String, Job>).remove(tab)?.cancel()
        val tabs = this.tabs as ConcurrentHashMap<String, TranslationEntry>
        // Removing the entry first makes every pending callback for this run fail its id check. An
        // unknown tab returns here without a refresh.
        val entry = tabs.remove(tab) ?: return
        val entryCopy = entry
        entryCopy.drainJob?.cancel()
        entryCopy.drainJob = null
        entryCopy.job?.cancel()
        entryCopy.job = null
        val webView = entryCopy.webView
        if (webView != null) {
            val statement = "window.__ikunTranslate&&window.__ikunTranslate.disableObserver(${JSONObject.quote(entryCopy.url)});"
            (handler as Handler).post { webView.evaluateJavascript(statement, null) }
        }
        entryCopy.webView = null
        // When no tab is left, the translator's pending handle is taken with getAndSet, so
        // concurrent releases close it at most once, and its language pair is cleared.
        if (tabs.isEmpty()) {
            val translator = this.translator as TextTranslator
            val inner = translator.pending.getAndSet(null) as Translator?
            inner?.close()
            translator.sourceLang = null
            translator.targetLang = null
        }
        postRefresh(tab)
    }

    suspend fun translateItems(tab: String, url: String, items: List<CollectedItem>, detectLanguage: Boolean, sample: String) {
        val tabs = this.tabs as ConcurrentHashMap<String, TranslationEntry>
        if (items.isEmpty()) return
        val entry = tabs[tab]
        if (entry == null || entry.url != url) return
        // Language detection uses the text sample and the saved preference. An abort result
        // releases the tab on Main and ends the batch.
        if (detectLanguage) {
            val preferred = resolveTargetLanguage()
            val languages = LanguageResolver.resolve(sample, preferred) { isUnmeteredNetwork() }
            entry.source = languages.source
            entry.target = languages.target
            if (languages.abort) {
                withContext(Dispatchers.Main) { releaseTab(tab) }
                return
            }
        }
        val source = entry.source
        val target = entry.target
        // The count grows by the batch size before any chunk is translated, so the 400-item cap in
        // limitBatch and collectAndTranslate includes this batch.
        entry.count += items.size
        // Unique texts are translated in chunks of 50.
        val chunks = items.map { it.text }.distinct().chunked(50)
        var downloadReported = false
        for (chunk in chunks) {
            // Checked before each chunk, so a release or restart in the middle of a batch stops
            // the loop.
            if (tabs[tab]?.url != url) return
            val textTranslator = this.translator as TextTranslator
            val result = withContext(Dispatchers.IO) { translateTexts(chunk, source, target, textTranslator) }
            // A model download is reported at most once per call, on the first chunk whose result
            // says one happened; analytics errors are swallowed.
            if (result.modelDownloaded && !downloadReported) {
                val context = this.context as Context
                val metadata = mapOf(
                    "target_lang" to target.take(8),
                    "result" to "ok"
                )
                try {
                    AnalyticsManager2.trackEvent(context, "translate_model_download", metadata)
                } catch (ignore: Throwable) {
                }
                downloadReported = true
            }
            // Texts are paired with translations by position, and every item sharing a text gets
            // the same translation. If result.texts is shorter, zip drops the unpaired texts and
            // their items are not sent.
            val translations = chunk.zip(result.texts).toMap()
            val matched = items.filter { translations.keys.contains(it.text) }
            val translatedTexts = matched.map { translations[it.text] ?: it.text }
            val array = JSONArray()
            matched.forEachIndexed { index, item ->
                val text = if (index >= 0 && index < translatedTexts.size) translatedTexts[index] else item.text
                array.put(JSONObject().put("id", item.id).put("text", text))
            }
            val payload = array.toString()
            val live = tabs[tab] ?: return
            val webView = live.webView ?: return
            // Suspends until the page answers the apply call, so chunks are applied one after
            // another.
            suspendCoroutine<Int> { cont ->
                evaluateOnView(webView, "window.__ikunTranslate.apply(${JSONObject.quote(url)},${JSONObject.quote(payload)});") {
                    cont.resume(parseAppliedCount(it))
                }
            }
        }
    }

    /**
     * Repeatedly collects up to 200 items not yet seen in the session and translates them, looping
     * while the script reports truncated. It stops on a stale run, the cap, a null result or an
     * empty collect.
     */
    suspend fun collectAndTranslate(tab: String, language: String) {
        val tabs = this.tabs as ConcurrentHashMap<String, TranslationEntry>
        while (true) {
            if (tabs[tab]?.url != language) return
            val entry = tabs[tab] ?: return
            if (entry.count >= 400) {
                withContext(Dispatchers.Main) { showMessage(R.string.translate_limit_reached) }
                return
            }
            val webView = entry.webView ?: return
            val statement = "window.__ikunTranslate.collect(${JSONObject.quote(language)},${JSONObject.quote("{\"excludeSession\":true,\"limit\":200}")});"
            val rawJson = suspendCoroutine<String?> { cont ->
                evaluateOnView(webView, statement) { cont.resume(parseJsonString(it)) }
            }
            if (rawJson == null) return
            val items = parseCollectItems(rawJson)
            if (items.isEmpty()) return
            val batch = limitBatch(tab, language, items)
            // Passes false for detection, reusing the language pair already set on the entry.
            translateItems(tab, language, batch, false, "")
            val truncated = try {
                JSONObject(rawJson).optBoolean("truncated", false)
            } catch (ignore: Throwable) {
                false
            }
            if (!truncated) return
        }
    }

    /**
     * For example, a count of 350 with 80 items gives remaining 50, so 50 items are returned and
     * the limit toast is shown. A count of 410 gives −10, which is clamped to 0 and returns an
     * empty list.
     */
    suspend fun limitBatch(tab: String, url: String, items: List<CollectedItem>): List<CollectedItem> {
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return emptyList()
        if (entry.url != url) return emptyList()
        val remaining = 400 - entry.count
        val maxItems = if (remaining < 0) 0 else remaining
        if (maxItems <= 0) return emptyList()
        if (items.size <= maxItems) return items
        withContext(Dispatchers.Main) { showMessage(R.string.translate_limit_reached) }
        return items.take(maxItems)
    }

    suspend fun resolveTargetLanguage(): String {
        val saved = (settingsRepo as SettingsRepository).readTargetLanguage()
        // A saved value that normalize rejects falls back to the catalog default.
        return TranslationCatalog.normalize(saved) ?: TranslationCatalog.defaultResolvedCode()
    }

    fun onTranslateFailed(tab: String, url: String, transportName: TranslationError) {
        val context = this.context as Context
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return
        if (entry.url != url) return
        // Only model-download and network errors are logged as a failed download event. Every
        // error kind still toasts, logs the page as "fail" and releases the tab.
        if (transportName == TranslationError.MODEL_DOWNLOAD || transportName == TranslationError.NETWORK) {
            val target = entry.target.take(8)
            val metadata = mapOf(
                "target_lang" to target,
                "result" to "fail"
            )
            try {
                AnalyticsManager2.trackEvent(context, "translate_model_download", metadata)
            } catch (ignore: Throwable) {
            }
        }
        showMessage(
            when (transportName) {
                TranslationError.MODEL_DOWNLOAD -> R.string.translate_model_download_failed
                TranslationError.NETWORK -> R.string.translate_network_failed
                TranslationError.OTHER -> R.string.translate_failed
            }
        )
        RemoteIppClient.logTranslatePageDone(context, entry.source, entry.target, sizeBucket(entry.count), "fail")
        releaseTab(tab)
    }

    fun onCollectDone(tab: String, url: String, rawJson: String?) {
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return
        if (entry.url != url) return
        // A missing or blank result fails the run. An empty item list retries once with a
        // full-page collect limited to 150, which calls back here with fallbackUsed set, so a
        // second empty result ends the run.
        if (rawJson == null || rawJson.isBlank()) {
            Log.w("Translation", "collectDone empty tab=$tab")
            onTranslateFailed(tab, url, TranslationError.OTHER)
            return
        }
        Log.i("Translation", "collectDone tab=$tab len=${rawJson.length}")
        val filteredItems = parseCollectItems(rawJson)
        if (filteredItems.isEmpty()) {
            if (!entry.fallbackUsed) {
                entry.fallbackUsed = true
                val collectWebView = entry.webView
                if (collectWebView != null) {
                    Log.i("Translation", "viewport empty, fallback full collect tab=$tab")
                    val statement = "window.__ikunTranslate&&window.__ikunTranslate.collect(${JSONObject.quote(url)},${JSONObject.quote("{\"limit\":150}")});"
                    evaluateOnView(collectWebView, statement) {
                        onCollectDone(tab, url, parseJsonString(it))
                    }
                    return
                }
            }
            showMessage(R.string.translate_failed)
            RemoteIppClient.logTranslatePageDone(context as Context, entry.source, entry.target, sizeBucket(0), "fail")
            releaseTab(tab)
            return
        }
        entry.status = TranslationStatus.TRANSLATING
        postRefresh(tab)
        // Joins item texts with spaces into a sample for language detection. The length check
        // comes before each append, so the last text can push the sample past 400 characters.
        val sourceSegment = run {
            val builder = StringBuilder(400)
            for (item in filteredItems) {
                if (builder.length >= 400) break
                if (builder.isNotEmpty()) builder.append(' ')
                builder.append(item.text.trim())
            }
            builder.toString()
        }
        val translate = TabTranslateLambda(this, tab, url, filteredItems, sourceSegment)
        // The job is kept on the entry so restoreTab and releaseTab can cancel it.
        entry.job = (scope as CoroutineScope).launch { with(translate) { invoke() } }
    }

    fun onTranslateRestored(tab: String, url: String) {
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return
        if (entry.url != url) return
        // The hook is read and cleared before the release, so it runs at most once and only after
        // the tab state is gone.
        val restoreCallback = restoreHook as (() -> Unit)?
        restoreHook = null
        releaseTab(tab)
        if (restoreCallback == null) {
            val context = this.context as Context
            val metadata = Collections.singletonMap("mode", "page")
            try {
                AnalyticsManager2.trackEvent(context, "translate_restore", metadata)
            } catch (ignore: Throwable) {
            }
            showMessage(R.string.translate_restore)
        }
        restoreCallback?.invoke()
    }

    /**
     * Every script call goes through handler. done receives WebView's result string, which is
     * JSON-encoded.
     */
    fun evaluateOnView(webView: WebView, script: String, done: (String?) -> Unit) {
        (handler as Handler).post { webView.evaluateJavascript(script) { done(it) } }
    }

    companion object {
        @JvmStatic
        fun parseCollectItems(json: String): List<CollectedItem> {
            return try {
                val obj = JSONObject(json)
                if (obj.has("error")) {
                    Log.w("Translation", "collect JS error: ${obj.optString("error")}")
                    return emptyList()
                }
                val jsonArray: JSONArray = obj.optJSONArray("items") ?: return emptyList()
                val resultList = ArrayList<CollectedItem>(jsonArray.length())
                for (i in 0 until jsonArray.length()) {
                    val itemObj = jsonArray.optJSONObject(i) ?: continue
                    val id = itemObj.optInt("id", -1)
                    val text = itemObj.optString("text", "")
                    if (id >= 0 && !text.isBlank()) {
                        resultList.add(CollectedItem(id, text))
                    }
                }
                resultList
            } catch (ignore: Throwable) {
                emptyList()
            }
        }

        @JvmStatic
        fun parseAppliedCount(value: String?): Int {
            if (value == null || value.isBlank()) return 0
            return try {
                val json = JSONObject(value)
                if (json.has("error")) {
                    Log.w("Translation", "apply JS error: ${json.optString("error")}")
                    return 0
                }
                json.optInt("applied", 0)
            } catch (ignore: Throwable) {
                0
            }
        }

        @JvmStatic
        fun parseJsonString(json: String?): String? {
            if (json == null || json == "null" || json == "undefined") return null
            return try {
                JSONTokener(json).nextValue() as? String
            } catch (ignore: Throwable) {
                null
            }
        }

        @JvmStatic
        fun sizeBucket(count: Int): String = when {
            count <= 0 -> "0"
            count <= 50 -> "1_50"
            count <= 200 -> "51_200"
            else -> "201_plus"
        }
    }

    /**
     * The toast is posted through handler and runs on its thread, not the caller's.
     */
    fun showMessage(resId: Int) {
        (handler as Handler).post { Toast.makeText(context as Context, resId, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Posts the tab's change notice through the same handler, so listeners see it after earlier
     * posted work.
     */
    fun postRefresh(tab: String) {
        (handler as Handler).post { TranslationEvents.notifyChanged(resetScreenshot, tab) }
    }
}
