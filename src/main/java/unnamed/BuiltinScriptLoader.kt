/*
 * Keeps one script engine loaded with a music-source script, taken from bundled assets or
 * downloaded from runtime candidates, and uses it to resolve song playback URLs. A script counts
 * as loaded only when the engine then reports a non-empty list of discovered entries; that list
 * becomes sources and currentSource records where the script came from. ensureLoaded does the
 * first load, refreshSources swaps in a downloaded script, and resolveQuality walks a quality
 * chain and then falls over to the next bundled script. These three entry points share one
 * non-reentrant Mutex, so loadFromAssets and runScript take no lock and are called from inside it.
 * Engine init and evaluation run on the Main dispatcher, while downloads and entry discovery run
 * on IO.
 */
package unnamed

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 运行时音源脚本加载器。失败后按 [BUILTIN_SOURCE_PATHS] 顺序切换内置脚本。
 */
class BuiltinScriptLoader(context: Context) {

    companion object {
        // 内置脚本的 asset 路径，按切换顺序排列
        val BUILTIN_SOURCE_PATHS = listOf(
            "music/builtin_source.js",
            "music/builtin_source_qdy.js",
        )
    }

    private val appContext = context.applicationContext

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * One engine is shared by every load and lookup, so evaluating a new script changes what later
     * runScript calls see.
     */
    private val engine = MusicUrlWebBridge(appContext)
    private val mutex = Mutex()

    @Volatile
    private var sources: List<SourceEntry> = emptyList()

    /**
     * 当前已加载脚本的来源：内置脚本为 "asset:<路径>"，运行时候选为其脚本地址。
     */
    @Volatile
    private var currentSource: String? = null

    /**
     * 换源用：把当前 currentSource 映射到 [BUILTIN_SOURCE_PATHS] 的下一个索引。
     * currentSource 是 null 或不在内置列表里 → 回到第一个。
     */
    fun currentSourceIndex(): Int {
        val curr = currentSource
        // Example: if the current source is "asset:music/builtin_source_qdy.js", idx is 1 and the
        // result is 2, so loadFromAssets loops over nothing and keeps the current sources.
        val idx = BUILTIN_SOURCE_PATHS.indexOfFirst { "asset:$it" == curr }
        return if (idx == -1) 0 else (idx + 1)
    }

    suspend fun ensureLoaded(orderedPaths: List<String>) {
        mutex.lock()
        try {
            // Returns early once anything is loaded, including a runtime script from
            // refreshSources, so it does not replace that script with an asset.
            if (sources.isNotEmpty()) return
            withContext(Dispatchers.Main) { engine.init() }
            loadFromAssets(orderedPaths, startIndex = 0)
        } finally {
            mutex.unlock()
        }
    }

    /**
     * 从 orderedPaths 的 [startIndex] 起试着加载；第一份 evaluate 出非空列表就停。
     * 成功时同步更新 [currentSource]。全部失败且没有已加载的源时抛出异常。
     */
    suspend fun loadFromAssets(orderedPaths: List<String>, startIndex: Int) {
        for (i in startIndex until orderedPaths.size) {
            val path = orderedPaths[i]
            // An asset that cannot be opened or read is skipped rather than failing the whole
            // load.
            val script = runCatching {
                appContext.assets.open(path).bufferedReader(Charsets.UTF_8).use { it.readText() }
            }.getOrNull() ?: continue
            withContext(Dispatchers.Main) { engine.evaluateScript(script) }
            // A failure while reading the discovered entries counts as an empty list, which moves
            // on to the next path.
            val discovered = runCatching {
                withContext(Dispatchers.IO) { engine.getDiscoveredNativeIds() }
            }.getOrDefault(emptyList())
            if (discovered.isNotEmpty()) {
                currentSource = "asset:$path"
                sources = discovered
                return
            }
        }
        // After a switch fails, the previously loaded sources stay in place and no error is
        // thrown; the error is thrown only on the first load.
        if (sources.isNotEmpty()) return
        error("no fallback script")
    }

    /**
     * 下载运行时候选脚本并逐个 evaluate，第一份得到非空源列表的生效。
     * 当前已加载的正是某个候选时直接结束。
     */
    suspend fun refreshSources(candidates: ArrayList<SourceCandidate>) {
        mutex.lock()
        try {
            val runtime = candidates.filter { it.isRuntime && !it.script.isBlank() }
            if (runtime.isEmpty()) return
            // currentSource holds the script URL for a runtime load, so this check matches it
            // against the candidate URLs.
            if (sources.isNotEmpty() && runtime.any { it.script == currentSource }) return
            withContext(Dispatchers.Main) { engine.init() }
            for (c in runtime) {
                if (c.script == currentSource && sources.isNotEmpty()) return
                val code = withContext(Dispatchers.IO) {
                    runCatching {
                        // A non-2xx response or a failed call gives null, which skips to the next
                        // candidate.
                        httpClient.newCall(Request.Builder().url(c.script).build()).execute().use { response ->
                            if (response.isSuccessful) response.body?.string() else null
                        }
                    }.getOrNull()
                } ?: continue
                withContext(Dispatchers.Main) { engine.evaluateScript(code) }
                val discovered = runCatching {
                    withContext(Dispatchers.IO) { engine.getDiscoveredNativeIds() }
                }.getOrDefault(emptyList())
                if (discovered.isNotEmpty()) {
                    currentSource = c.script
                    sources = discovered
                    return
                }
            }
            // Clearing both fields after every candidate fails lets the next ensureLoaded re-init
            // the engine and load from assets again.
            sources = emptyList()
            currentSource = null
        } finally {
            mutex.unlock()
        }
    }

    /**
     * 按歌曲来源挑选脚本源解析播放地址。请求的档位不被该源支持时优先 128k，
     * 否则取该源的第一个档位。
     */
    suspend fun runScript(song: FavoriteSong, quality: String?): Any? {
        var script = quality
        if (sources.isEmpty()) {
            error("no script source")
        }
        // If no entry matches the song's source, the first entry is used, but the request below
        // still passes song.source.
        var entry: SourceEntry? = sources.find { it.source == song.source }
        if (entry == null) {
            entry = sources.firstOrNull()
            if (entry == null) {
                error("no script source for ${song.source}")
            }
        }
        val ids = sources.map { it.source }
        ids.contains(song.source)
        if (script == null) {
            script = song.defaultQuality()
        }
        val selectedQuality: String
        // Example: entry qualities ["320k","flac"] and a request for "999": "999" is not listed
        // and there is no "128k", so "320k" is used. An empty qualities list accepts any request.
        if (entry.qualities.isNotEmpty() && script !in entry.qualities) {
            if (entry.qualities.contains("128k")) {
                selectedQuality = "128k"
            } else {
                script = entry.qualities.first()
                selectedQuality = script
            }
        } else {
            selectedQuality = script
        }
        val obj = SongKeys.payload(song)
        return engine.requestMusicUrl(song.source, obj, selectedQuality, 25000L)
    }

    /**
     * 解析播放 URL；按 [qualities] 顺序逐个尝试，为空时用 128k、320k 和歌曲默认档位。
     * 全部失败后切换到下一份内置脚本，再用第一个档位（没有则 128k）试一次。
     * @param isRetry true = 解析前先切换到下一份内置脚本，切换失败则忽略。
     */
    suspend fun resolveQuality(song: FavoriteSong, isRetry: Boolean, qualities: List<String>): String? {
        mutex.lock()
        try {
            if (isRetry) {
                try {
                    // This runs inside the held lock, which is why it calls loadFromAssets
                    // directly instead of ensureLoaded.
                    loadFromAssets(BUILTIN_SOURCE_PATHS, currentSourceIndex())
                } catch (ignored: Throwable) {
                }
            }
            val names = qualities.map { it.trim() }.filter { !it.isBlank() }
            // Example: qualities ["", " 320k "] gives the chain ["320k"]; an empty list gives
            // ["128k","320k", default], and distinct removes the default if it repeats one of
            // them.
            val chain = names.ifEmpty { listOf("128k", "320k", song.defaultQuality()) }.distinct()
            var lastError: Throwable? = null
            for (candidate in chain) {
                runCatching {
                    // The return inside this inline lambda leaves resolveQuality with the first
                    // successful URL, while any exception is kept as lastError.
                    return runScript(song, candidate) as String?
                }.exceptionOrNull()?.let { lastError = it }
            }
            val fallback = chain.firstOrNull() ?: "128k"
            runCatching {
                // If no bundled script comes after the current one, this load changes nothing and
                // the retry uses the same script.
                loadFromAssets(BUILTIN_SOURCE_PATHS, currentSourceIndex())
                return runScript(song, fallback) as String?
            }.exceptionOrNull()?.let { lastError = it }
            throw lastError ?: IllegalStateException("resolve failed")
        } finally {
            mutex.unlock()
        }
    }
}

/** The quality asked for when none is given: the song's first listed one, else 128k. */
private fun FavoriteSong.defaultQuality(): String = qualities.firstOrNull()?.type ?: "128k"
