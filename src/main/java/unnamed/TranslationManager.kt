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

class TranslationManager {
    @JvmField var context: Any? = null
    @JvmField var scope: Any? = null
    @JvmField var settings: Any? = null
    @JvmField var translator: Any? = null
    @JvmField var tabs: Any? = null
    @JvmField var jobs: Any? = null
    @JvmField var handler: Any? = null
    @JvmField var restoreHook: Any? = null
    @JvmField var lock: Any? = null
    @JvmField var shutdown: Any? = null

    constructor(base: bc1, component: wb1, factory: zg4, mode: Int) {
        this.context = base
        this.settings = component
        this.translator = factory
        tabs = ql4()
        jobs = factory.a(base.u, de2(this, 1))
        handler = zc4(this)
        restoreHook = ad4(this, mode)
        lock = y21(this)
        shutdown = bd4(this)
        val listener = yc4(this)
        scope = listener
        base.n.a(listener)
    }

    constructor() {
        context = LinkedHashMap<Any?, Any?>()
        scope = LinkedHashMap<Any?, Any?>()
        settings = LinkedHashMap<Any?, Any?>()
        translator = LinkedHashMap<Any?, Any?>()
        tabs = LinkedHashMap<Any?, Any?>()
        jobs = ArrayList<Any?>()
        handler = ArrayList<Any?>()
        restoreHook = ArrayList<Any?>()
        lock = ArrayList<Any?>()
        shutdown = ArrayList<Any?>()
    }

    constructor(mode: Int)

    @Throws(z22::class)
    fun updateCameraList(ids: List<String>) {
        // Checked before the work that happens outside the lock, and again inside the lock,
        // because shutdown may be set in between.
        if ((shutdown as AtomicBoolean).get()) return
        val newIds = getCameraIds(ids)
        synchronized(lock!!) {
            if (!(shutdown as AtomicBoolean).get()) {
                // Set equality ignores order, so a reordered list with the same ids changes
                // nothing.
                if (restoreHook as Set<*>? == newIds) return
                if (a37.e(3, "CXCP")) {
                    Log.d("CXCP", "Updated available camera list: ${restoreHook as Set<*>?} -> $newIds")
                }
                restoreHook = newIds
                return
            }
        }
    }

    @Throws(z22::class)
    fun getCameraIds(list: List<String>): LinkedHashSet<String> {
        val pipeLazy = handler as tg4
        val pipe = pipeLazy.value as aq0
        val selector = scope as i40?
        var ids: List<String> = list.toList()
        val config = settings as bk3
        try {
            val selected = ArrayList<String>()
            val devices: y10 = pipe.a()
            if (selector != null) {
                val skippedId: String? = try {
                    l26.a(devices, selector.b())
                } catch (e: IllegalStateException) {
                    if (a37.e(3, "CXCP")) {
                        Log.d("CXCP", "Unable to get Metadata for cameraID 0 and/or 1", e)
                    }
                    null
                }
                val infos = ArrayList<w20>()
                for (id in ids) {
                    // The id returned for the selector is left out of the selector input.
                    if (id == skippedId) continue
                    val basePipe = pipe.b
                    s20.a(id)
                    val cameraId = ru7(id)
                    val info = ((bq0(basePipe, cameraId, config).I as ft5).get() as y20).t()
                    infos.add(info)
                }
                val filtered = selector.a(infos)
                for (info in filtered) {
                    selected.add((info as w20).d())
                }
                ids = selected
            }
        } catch (e: IllegalStateException) {
            if (a37.e(6, "CXCP")) {
                Log.e("CXCP", "Error while accessing info about cameras.", e)
            }
            // Any IllegalStateException while reading camera info is rethrown as z22.
            throw z22(e)
        }
        val devices: y10 = (pipeLazy.value as aq0).a()
        val available = ArrayList<String>()
        for (id in ids) {
            // Ids "0" and "1" are kept without the w06.a check. Any other id is kept only when
            // that check passes.
            if (id != "0" && id != "1") {
                if (w06.a(devices, id)) {
                    available.add(id)
                    continue
                }
                if (a37.e(3, "CXCP")) {
                    Log.d("CXCP", "Camera $id is filtered out because its capabilities do not contain REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE.")
                }
                continue
            }
            available.add(id)
        }
        // Duplicate ids are removed and first-seen order is kept.
        return LinkedHashSet(available)
    }

    fun getAvailableCameraIds(): Set<*> {
        synchronized(lock!!) {
            if (!(shutdown as AtomicBoolean).get()) {
                // Returns a copy, so callers never see later updates. After shutdown the result is
                // empty.
                return LinkedHashSet<Any?>(restoreHook as Set<*>)
            }
        }
        return emptySet<Any?>()
    }

    fun getCameraInfo(id: String): y20 {
        if ((shutdown as AtomicBoolean).get()) throw i50("CameraFactory has been shut down.")
        val pipe = ((handler as tg4).value as aq0).b
        s20.a(id)
        val cameraId = ru7(id)
        return (bq0(pipe, cameraId, settings as bk3).I as ft5).get() as y20
    }

    fun isBusy(tab: String): Boolean {
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return false
        // Only the collecting and translating states count as busy. A tab without an entry is
        // never busy.
        return entry.state == TranslationStatus.COLLECTING || entry.state == TranslationStatus.TRANSLATING
    }

    // On a metered network the user is asked, and a missing answer counts as a refusal.
    suspend fun isUnmeteredNetwork(): Boolean {
        val connectivityManager = (context as Context).getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connectivityManager == null || !connectivityManager.isActiveNetworkMetered) return true
        // After 120000 ms (2 minutes) the timeout gives null, which counts as a refusal.
        val answer = withTimeoutOrNull(120000L) { MeteredDownloadPrompt.await(this@TranslationManager) }
        return answer ?: false
    }

    /**
     * Cancels any earlier run for this tab and disables its page observer before the new entry
     * replaces it.
     */
    fun startTranslation(webView: WebView, tab: String) {
        releaseTab(tab)
        // Each run gets a fresh random id. Later steps return early once the live entry's url no
        // longer equals the value they were started with, so work left over from a replaced run
        // stops.
        val translationId = UUID.randomUUID().toString()
        (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] = TranslationEntry(webView, tab, translationId)
        val scope = this.scope as CoroutineScope
        scope.launch { warmUp(tab, translationId) }
        val jobs = this.jobs as ConcurrentHashMap<String, Job>
        // At most one watcher job per tab. The old one is cancelled before the new one is stored.
        jobs.remove(tab)?.cancel()
        jobs[tab] = scope.launch { watchTab(tab, translationId) }
        showMessage(R.string.translate_in_progress)
        postRefresh(tab)
        val startCollect = { beginCollect(webView, translationId, tab) }
        val assets = webView.context.applicationContext.assets
        // Only non-empty text is cached, so a failed or empty read is tried again on the next run.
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
        // Without a script, collection still starts, so the failure surfaces through the collect
        // path and not here.
        if (script.isBlank()) {
            startCollect()
            return
        }
        try {
            // Collection starts from the injection callback, so it runs only after the script has
            // been evaluated.
            webView.evaluateJavascript(script) { startCollect() }
        } catch (e: Exception) {
            Log.w("Translation", "翻译脚本注入失败", e)
            startCollect()
        }
    }

    fun restoreTab(tab: String) {
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return
        // Restores only a finished translation, and only once. The restored flag blocks a second
        // restore call.
        if (entry.state != TranslationStatus.TRANSLATED || entry.restored) return
        // Jobs are cancelled first so no later apply call writes translations over the restored
        // page.
        entry.job?.cancel()
        entry.job = null
        entry.jobSecondary?.cancel()
        entry.jobSecondary = null
        entry.restored = true
        val webView = entry.webView
        val language = entry.url
        if (webView != null) {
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
        val entry = tabs.remove(tab) ?: return
        val entryCopy = entry
        entryCopy.jobSecondary?.cancel()
        entryCopy.jobSecondary = null
        entryCopy.job?.cancel()
        entryCopy.job = null
        // The view is captured before the field is cleared, because the posted script runs later.
        val webView = entryCopy.webView
        if (webView != null) {
            val statement = "window.__ikunTranslate&&window.__ikunTranslate.disableObserver(${JSONObject.quote(entryCopy.url)});"
            (handler as Handler).post { webView.evaluateJavascript(statement, null) }
        }
        entryCopy.webView = null
        // When the last tab is released, getAndSet(null) hands the cached translator to exactly
        // one caller to close, and the pending and target language state is reset.
        if (tabs.isEmpty()) {
            val translator = this.translator as TextTranslator
            val inner = translator.cache.getAndSet(null)
            inner?.close()
            translator.pending = null
            translator.targetLang = null
        }
        postRefresh(tab)
    }

    suspend fun translateItems(tab: String, url: String, items: List<CollectedItem>, detectLanguage: Boolean, sample: String) {
        val tabs = this.tabs as ConcurrentHashMap<String, TranslationEntry>
        if (items.isEmpty()) return
        val entry = tabs[tab]
        if (entry == null || entry.url != url) return
        // Only the first batch (from onCollectDone) detects languages. Follow-up batches reuse the
        // source and target stored on the entry.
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
        // Counted before translating, so items whose translation fails still use up the 400-item
        // budget checked in limitBatch.
        entry.count += items.size
        // Unique texts are translated in chunks of 50.
        val chunks = items.map { it.text }.distinct().chunked(50)
        var downloadReported = false
        for (chunk in chunks) {
            // Checked again for every chunk, so a released or restarted tab stops further
            // requests.
            if (tabs[tab]?.url != url) return
            val textTranslator = this.translator as TextTranslator
            val result = withContext(Dispatchers.IO) { textTranslator.translate(chunk, source, target) }
            // The model download is logged at most once per call, however many chunks report it.
            if (result.modelDownloaded && !downloadReported) {
                val context = this.context as Context
                val metadata = mapOf(
                    "target_lang" to target.take(8),
                    "result" to "ok"
                )
                try {
                    AnalyticsManager2.logEvent(context, "translate_model_download", metadata)
                } catch (ignore: Throwable) {
                }
                downloadReported = true
            }
            // zip stops at the shorter list, so texts without a result are left out. Every item
            // whose text matched is sent, duplicates included.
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
            // Waits for the page's apply callback, so chunks are applied one after another.
            suspendCoroutine<Int> { cont ->
                evaluateOnView(webView, "window.__ikunTranslate.apply(${JSONObject.quote(url)},${JSONObject.quote(payload)});") {
                    cont.resume(parseAppliedCount(it))
                }
            }
        }
    }

    suspend fun collectAndTranslate(tab: String, language: String) {
        val tabs = this.tabs as ConcurrentHashMap<String, TranslationEntry>
        while (true) {
            // Repeats collect-and-translate while the page reports a truncated result. It ends on
            // a stale entry, the 400-item limit, a null or empty collect result, or no truncation.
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
            translateItems(tab, language, batch, false, "")
            val truncated = try {
                JSONObject(rawJson).optBoolean("truncated", false)
            } catch (ignore: Throwable) {
                false
            }
            if (!truncated) return
        }
    }

    suspend fun limitBatch(tab: String, url: String, items: List<CollectedItem>): List<CollectedItem> {
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return emptyList()
        if (entry.url != url) return emptyList()
        // The remaining budget is clamped at 0. For example, a count of 350 with 80 new items
        // gives 50 items and a limit message.
        val remaining = 400 - entry.count
        val maxItems = if (remaining < 0) 0 else remaining
        if (maxItems <= 0) return emptyList()
        if (items.size <= maxItems) return items
        withContext(Dispatchers.Main) { showMessage(R.string.translate_limit_reached) }
        return items.take(maxItems)
    }

    suspend fun resolveTargetLanguage(): String {
        val saved = (settings as SettingsRepository).readTargetLanguage()
        // Falls back to the default code when the saved value can't be normalized.
        return LanguageCodes.normalize(saved) ?: LanguageCodes.defaultCode()
    }

    /**
     * Ignored when the tab was released or restarted. The entry is released last, after reporting.
     */
    fun onTranslateFailed(tab: String, url: String, transportName: TranslationError) {
        val context = this.context as Context
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return
        if (entry.url != url) return
        // Only download and network failures are logged as model-download events.
        if (transportName == TranslationError.MODEL_DOWNLOAD || transportName == TranslationError.NETWORK) {
            val target = entry.target.take(8)
            val metadata = mapOf(
                "target_lang" to target,
                "result" to "fail"
            )
            try {
                AnalyticsManager2.logEvent(context, "translate_model_download", metadata)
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
        RemoteIppClient.report(context, entry.source, entry.target, sizeBucket(entry.count), "fail")
        releaseTab(tab)
    }

    fun onCollectDone(tab: String, url: String, rawJson: String?) {
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return
        if (entry.url != url) return
        if (rawJson == null || rawJson.isBlank()) {
            Log.w("Translation", "collectDone empty tab=$tab")
            onTranslateFailed(tab, url, TranslationError.OTHER)
            return
        }
        Log.i("Translation", "collectDone tab=$tab len=${rawJson.length}")
        val filteredItems = parseCollectItems(rawJson)
        if (filteredItems.isEmpty()) {
            // Tries one fallback collect with a limit of 150. fallbackUsed bounds this recursion
            // to a single retry.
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
            RemoteIppClient.report(context as Context, entry.source, entry.target, sizeBucket(0), "fail")
            releaseTab(tab)
            return
        }
        // Set before the refresh, so isBusy reports true from here on.
        entry.state = TranslationStatus.TRANSLATING
        postRefresh(tab)
        // The sample for language detection stops once it reaches 400 chars, so it can run past
        // that by one item. For example, texts of 300 and 200 chars give 501.
        val sourceSegment = run {
            val builder = StringBuilder(400)
            for (item in filteredItems) {
                if (builder.length >= 400) break
                if (builder.isNotEmpty()) builder.append(' ')
                builder.append(item.text.trim())
            }
            builder.toString()
        }
        entry.job = (scope as CoroutineScope).launch {
            translateItems(tab, url, filteredItems, true, sourceSegment)
            collectAndTranslate(tab, url)
        }
    }

    fun onTranslateRestored(tab: String, url: String) {
        val entry = (tabs as ConcurrentHashMap<String, TranslationEntry>)[tab] ?: return
        if (entry.url != url) return
        // The hook is taken and cleared before release, so it runs at most once. When a hook is
        // present, the analytics event and toast are skipped.
        val restoreCallback = restoreHook as (() -> Unit)?
        restoreHook = null
        releaseTab(tab)
        if (restoreCallback == null) {
            val context = this.context as Context
            val metadata = Collections.singletonMap("mode", "page")
            try {
                AnalyticsManager2.logEvent(context, "translate_restore", metadata)
            } catch (ignore: Throwable) {
            }
            showMessage(R.string.translate_restore)
        }
        restoreCallback?.invoke()
    }

    /**
     * The callback gets the raw result of evaluateJavascript, which is the JSON encoding of the
     * script's value.
     */
    fun evaluateOnView(webView: WebView, script: String, done: (String?) -> Unit) {
        (handler as Handler).post { webView.evaluateJavascript(script) { done(it) } }
    }

    fun putMetadata(key: String, value: String) {
        val metadata = restoreHook as HashMap<String, String>?
        if (metadata != null) {
            metadata[key] = value
            return
        }
        throw IllegalStateException("Property \"autoMetadata\" has not been set")
    }

    /**
     * Requires context, tabs, jobs, handler and restoreHook. The others may be null. The message
     * lists every missing name, for example "Missing required properties: transportName
     * autoMetadata".
     */
    fun build(): mm {
        var missing = if (context as String? == null) " transportName" else ""
        if (tabs as n71? == null) missing += " encodedPayload"
        if (jobs as Long? == null) missing += " eventMillis"
        if (handler as Long? == null) missing += " uptimeMillis"
        if (restoreHook as HashMap<*, *>? == null) missing += " autoMetadata"
        if (missing.isEmpty()) {
            return mm(
                context as String, settings as Int?, tabs as n71, jobs as Long, handler as Long,
                restoreHook as HashMap<String, String>, translator as Int?, scope as String?,
                lock as ByteArray?, shutdown as ByteArray?
            )
        }
        throw IllegalStateException("Missing required properties:$missing")
    }

    fun toSnapshot(): a41 {
        // Each group is copied into a list, so the snapshot doesn't share the grouped collections.
        val map = (context as LinkedHashMap<*, *>).mapValues { (it.value as Iterable<*>).toList() }
        val map1 = (scope as LinkedHashMap<*, *>).mapValues { (it.value as Iterable<*>).toList() }
        val map2 = (settings as LinkedHashMap<*, *>).mapValues { (it.value as Iterable<*>).toList() }
        val map3 = (translator as LinkedHashMap<*, *>).mapValues { (it.value as Iterable<*>).toList() }
        val map4 = (tabs as LinkedHashMap<*, *>).mapValues { (it.value as Iterable<*>).toList() }
        return a41(
            map, map1, map2, map3, map4,
            jobs as ArrayList<*>, handler as ArrayList<*>, restoreHook as ArrayList<*>,
            lock as ArrayList<*>, shutdown as ArrayList<*>
        )
    }

    companion object {
        @JvmStatic
        fun addToGroups(holder: w31, value: Any?, map: LinkedHashMap<String, ArrayList<Any?>>, list: ArrayList<Any?>) {
            val descriptor = holder.a
            // A value with no keys goes to the plain list. Otherwise it is added to the group of
            // every key, so it can appear in several groups.
            if (descriptor.a.isEmpty()) {
                list.add(value)
                return
            }
            for (key in descriptor.a) {
                val group = map.getOrPut(key) { ArrayList() }
                group.add(value)
            }
        }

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
            // Returns 0 for null, blank, malformed or error results.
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
            // evaluateJavascript returns a JSON literal, so a page string arrives quoted and is
            // decoded here. Any non-string value yields null.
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

    fun showMessage(resId: Int) {
        (handler as Handler).post { Toast.makeText(context as Context, resId, Toast.LENGTH_SHORT).show() }
    }

    fun postRefresh(tab: String) {
        (handler as Handler).post { TranslationEvents.notifyChanged(this, tab) }
    }
}
