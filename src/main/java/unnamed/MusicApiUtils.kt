package unnamed

import android.content.Context
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/** HTTP and text helpers of the music chart/search sources. */
object MusicApiUtils {
    /** Prefs file and key holding the base URL of the chart/search API. */
    const val PREFS = "music_sources"
    const val KEY_CHART_BASE_URL = "chart_base_url"
    /** Base URL of the playlist API (`/api/v1/playlists…`); unset means no remote playlists. */
    const val KEY_PLAYLIST_BASE_URL = "playlist_base_url"
    private const val DEFAULT_CHART_BASE_URL = "https://wbd.kuwo.cn"

    @Volatile
    private var appContext: Context? = null

    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /** The chart API's base URL as the music settings name it, without a trailing slash. */
    @JvmStatic
    fun chartBaseUrl(): String =
        (appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?.getString(KEY_CHART_BASE_URL, null) ?: DEFAULT_CHART_BASE_URL).trimEnd('/')

    @JvmStatic
    fun playlistBaseUrl(): String? =
        appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?.getString(KEY_PLAYLIST_BASE_URL, null)?.trimEnd('/')?.takeIf { it.isNotBlank() }

    @JvmStatic
    fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** GETs the URL with the given headers and returns the body; a non-2xx status throws. */
    @JvmStatic
    fun httpGet(url: String, headers: Map<String, String>): String {
        val builder = Request.Builder().url(url)
        headers.forEach { (name, value) -> builder.header(name, value) }
        client.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("HTTP ${response.code}")
            }
            return response.body?.string().orEmpty()
        }
    }

    /** Seconds as "mm:ss", e.g. 245 gives "04:05". */
    @JvmStatic
    fun formatDuration(seconds: Int): String {
        val safe = if (seconds < 0) 0 else seconds
        return String.format("%02d:%02d", safe / 60, safe % 60)
    }
}
