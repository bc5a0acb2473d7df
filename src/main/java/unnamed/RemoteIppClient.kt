/*
 * Collects many small roles in one class: a client for a playlist HTTP API, analytics logging,
 * multipart form writing, protobuf unknown-field parsing, search-candidate filtering and several
 * callback implementations. Each playlist request goes through the same path. It adds lang and
 * country to the URL, opens an HttpURLConnection through openApiConnection, writes any body, and
 * then reads it with readApiResponse, which returns the body for 2xx and null otherwise. The
 * playlist methods try each base from ClickSources.buildUrls() in order and stop at the first
 * reply whose JSON has "ok": true. Shared state lives outside the instances: the "music_feature"
 * preferences are written by syncMusicFeatureFlag and read by applyMusicFeatureFilter, and the
 * FdCounter fields are guarded by their lock.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import android.os.SystemClock
import android.util.Log

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.StatusExceptionMapper
import com.google.firebase.analytics.FirebaseAnalytics
import com.renviro.app.BrowserApp
import com.renviro.app.data.novel.NovelDatabase
import androidx.datastore.preferences.protobuf.CodedInputStream

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import java.nio.channels.FileLock
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.Executors

import kotlinx.coroutines.delay
import kotlin.coroutines.CoroutineContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * The class has no instance fields, so every instance behaves the same, whichever interface a
 * caller reaches it through.
 */
class RemoteIppClient : CoroutineContext.Key<CoroutineContext.Element>, ProfileInstallCallback, ImageSizeFilter, BytesCopier, ByteArrayFunction,
    StatusExceptionMapper, Provider3, StringAppender, FdLimitCheck, ResultListener2 {
    companion object {
        /**
         * Stays null until ensureInstance runs; nothing else in the class assigns it.
         */
        @JvmField
        var instance: RemoteIppClient? = null

        /**
         * Each role constant is its own instance, so identity checks between them differ even
         * though their behaviour is the same.
         */
        @JvmField
        val PROFILE_INSTALL_CALLBACK = RemoteIppClient()

        @JvmField
        val IMAGE_SIZE_FILTER = RemoteIppClient()

        @JvmField
        val BYTES_COPIER = RemoteIppClient()

        @JvmField
        val BYTES_FUNCTION = RemoteIppClient()

        @JvmField
        val EXCEPTION_RESOLVER = RemoteIppClient()

        @JvmField
        val EXECUTOR_PROVIDER = RemoteIppClient()

        @JvmField
        val JSON_STRING_APPENDER = RemoteIppClient()

        @JvmField
        val FD_LIMIT_CHECK = RemoteIppClient()

        /**
         * Swallows every Throwable, so a failing tracker never reaches the caller or stops the
         * Firebase logging done alongside it.
         */
        @JvmStatic
        fun sendAnalytics(context: Context, eventName: String, params: Map<String, Any?>) {
            try {
                AnalyticsManager2.trackEvent(context, eventName, params)
            } catch (_: Throwable) {}
        }

        @Synchronized
        fun ensureInstance() {
            if (instance == null) instance = RemoteIppClient()
        }

        /**
         * Trims, lowercases and drops one trailing slash, so " Host/Path/ " becomes "host/path".
         * "a//" keeps one slash and becomes "a/".
         */
        fun normalizeBaseUrl(url: String): String {
            return url.trim().lowercase().run {
                if (endsWith("/")) dropLast(1) else this
            }
        }

        @Throws(IOException::class)
        fun openApiConnection(context: Context, url: String, locale: LocaleInfo, method: String, readTimeoutMs: Int): HttpURLConnection {
            val lang = locale.language
            val country = locale.country
            val conn = (URI.create(appendQuery(url, "lang" to lang, "country" to country)).toURL()
                .openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                this.readTimeout = readTimeoutMs
                instanceFollowRedirects = true
                requestMethod = method
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Accept-Language", LanguageHelper.acceptLanguage(context))
                if (lang.isNotEmpty()) setRequestProperty("X-App-Language", lang)
                if (country.isNotEmpty()) setRequestProperty("X-App-Country", country)
            }
            return conn
        }

        @Throws(IOException::class)
        fun readApiResponse(conn: HttpURLConnection, context: String): String? {
            val code = conn.responseCode
            return if (code in 200..299) {
                conn.inputStream.bufferedReader().use { it.readText() }
            } else {
                android.util.Log.w("RemoteIpp", "HTTP $code: $context")
                null
            }
        }

        /**
         * Returns null both for a non-2xx reply and for any exception while opening, writing or
         * reading. The finally block disconnects on every path, including when opening fails and
         * conn is still null.
         */
        fun putJson(context: Context, url: String, locale: LocaleInfo, body: String): String? {
            var conn: HttpURLConnection? = null
            return try {
                conn = openApiConnection(context, url, locale, "PUT", 15_000)
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // The body is encoded as UTF-8 to match the declared charset. Closing the writer
                // ends the body before readApiResponse asks for the status.
                conn.outputStream.bufferedWriter(Charsets.UTF_8).use { w -> w.write(body) }
                readApiResponse(conn, url)
            } catch (e: Exception) {
                android.util.Log.w("RemoteIpp", "putJson failed: $url", e)
                null
            } finally {
                conn?.disconnect()
            }
        }

        /**
         * Same flow as putJson with the PATCH method. Any exception, including one from setting
         * the method, becomes a logged warning and a null result.
         */
        fun patchJson(context: Context, url: String, locale: LocaleInfo, body: String): String? {
            var conn: HttpURLConnection? = null
            return try {
                conn = openApiConnection(context, url, locale, "PATCH", 15_000)
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.bufferedWriter(Charsets.UTF_8).use { w -> w.write(body) }
                readApiResponse(conn, url)
            } catch (e: Exception) {
                android.util.Log.w("RemoteIpp", "patchJson failed: $url", e)
                null
            } finally {
                conn?.disconnect()
            }
        }

        /**
         * Each call gets a fresh random boundary, so the delimiter is unlikely to occur inside the
         * image bytes. The 180 s read timeout leaves time for the server to process the upload.
         */
        fun postCoverMultipart(context: Context, url: String, locale: LocaleInfo, deviceId: String, cover: File): String? {
            val boundary = "----IppBoundary" + UUID.randomUUID()
            var conn: HttpURLConnection? = null
            return try {
                conn = openApiConnection(context, url, locale, "POST", 180_000)
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                // Closing the buffered stream in use flushes the parts and the final
                // "--boundary--" line before the response code is read.
                BufferedOutputStream(conn.outputStream).use { out ->
                    writeFormField(out, boundary, "device_id", deviceId)
                    writeFormFile(out, boundary, "cover", cover, "image/jpeg")
                    out.write("--$boundary--\r\n".toByteArray(Charsets.UTF_8))
                }
                readApiResponse(conn, url)
            } catch (e: Exception) {
                Log.w("RemoteIpp", "multipart cover failed: $url", e)
                null
            } finally {
                conn?.disconnect()
            }
        }

        /**
         * An unrecognised origin returns before anything is logged. For example, " Cache "
         * normalises to "rule" and "pdf" logs nothing.
         */
        fun logReadStart(context: Context, originType: String) {
            // Cached sources are reported as rule-based reads
            val normalized = when (originType.trim().lowercase()) {
                "web" -> "web"
                "rule", "cache" -> "rule"
                "local" -> "local"
                else -> return
            }
            // Firebase receives the caller's original string cut to 40 characters, while the other
            // tracker receives the normalised value.
            val b = Bundle().apply { putString("origin_type", originType.take(40)) }
            logNovelEvent(context, b, "novel_read_start")

            val params = mapOf("origin_type" to normalized)
            sendAnalytics(context, "novel_read_start", params)
        }

        /**
         * Writes to three sinks in order: the probe file, Firebase and the page-turn counter. A
         * failure in the counter is swallowed, so the first two have already happened.
         */
        fun logPageTurn(context: Context, direction: String, kind: String) {
            appendProbeLog(context, "novel_page_turn $direction $kind")
            val b = Bundle().apply {
                putString("direction", direction.take(40))
                putString("kind", kind.take(40))
            }
            logNovelEvent(context, b, "novel_page_turn")
            try {
                AnalyticsManager2.pageTurnCounter.record(kind)
            } catch (_: Throwable) {}
        }

        /**
         * Each call opens the app-private file in append mode, writes one line of the form "<epoch
         * millis> <line>" and closes it. Any error is ignored.
         */
        fun appendProbeLog(context: Context, line: String) {
            try {
                context.applicationContext.openFileOutput("novel_analytics_probe.txt", Context.MODE_APPEND).use { os ->
                    val payload = "${System.currentTimeMillis()} $line\n"
                    os.write(payload.toByteArray(Charsets.UTF_8))
                }
            } catch (_: Throwable) {}
        }

        /**
         * The Bundle keeps the raw format cut to 40 characters, while the tracker gets it trimmed
         * and lowercased.
         */
        fun logNovelImport(context: Application, format: String) {
            val b = Bundle().apply { putString("format", format.take(40)) }
            logNovelEvent(context, b, "novel_import")
            val normalized = format.trim().lowercase()
            val params = mapOf("format" to normalized)
            sendAnalytics(context, "novel_import", params)
        }

        fun logMusicSearch(context: Context, hasResults: Boolean) {
            // Firebase gets the flag as 1 or 0 in a long, while the tracker gets the Boolean
            // itself.
            val b = Bundle().apply { putLong("has_hits", if (hasResults) 1L else 0L) }
            logNovelEvent(context, b, "music_search")
            val params = mapOf("has_hits" to hasResults)
            sendAnalytics(context, "music_search", params)
        }

        @JvmStatic
        fun logTranslatePageDone(context: Context, sourceLang: String, targetLang: String, nodeCount: String?, resultLabel: String?) {
            val srcBucket = sourceLang.take(8)
            val dstBucket = targetLang.take(8)
            val params = mapOf(
                "source_lang" to srcBucket,
                "target_lang" to dstBucket,
                "node_count" to nodeCount,
                "result" to resultLabel
            )
            sendAnalytics(context, "translate_page_done", params)
        }

        fun logChatGptAsk(context: Context, turnCount: Int) {
            val b = Bundle().apply { putInt("turn", turnCount) }
            logNovelEvent(context, b, "chatgpt_ask")
            // Buckets the count: 0 or 1 gives "1", 3 gives "2_5", and 6 or more gives "6_plus".
            val bucket = if (turnCount <= 1) "1" else if (turnCount <= 5) "2_5" else "6_plus"
            val params = mapOf("turn_bucket" to bucket)
            sendAnalytics(context, "chatgpt_ask", params)
        }

        @JvmStatic
        fun logSiteClick(context: Context, title: String, url: String, siteId: Long?, entry: String?) {
            try {
                FirebaseAnalytics.getInstance(context.applicationContext).logEvent("click_site", Bundle().apply {
                    putString("site_title", title.take(100))
                    putString("site_url", url.take(100))
                    if (siteId != null && siteId > 0) putLong("site_id", siteId)
                })
            } catch (_: Throwable) {}
            // Report the click in the background when there is a URL or a valid site id
            val trimmedUrl = url.trim()
            if (trimmedUrl.isNotEmpty() || (siteId != null && siteId > 0)) {
                val trimmedTitle = title.trim()
                // Zero or negative ids become null, so the reporter never receives an id that the
                // checks above treat as invalid.
                val validSiteId = siteId?.takeIf { it > 0 }
                // Runs on the io executor so the network report does not block the caller.
                BackgroundExecutors.io.execute {
                    SiteClickReporter.report(
                        trimmedTitle,
                        trimmedUrl,
                        validSiteId,
                    )
                }
            }
            if (siteId != null && siteId > 0) {
                sendAnalytics(context, "home_site_opened", mapOf(
                    "site_id" to siteId,
                    "entry" to entry,
                ))
            }
        }

        fun logNavigationFailed(context: Context, errorCode: Int, httpStatusCode: Int?) {
            // A non-null HTTP status always wins. For example, ERROR_TIMEOUT with a null status is
            // classed "network", while any value with status 404 is classed "http".
            val errorClass = when {
                httpStatusCode != null -> "http"
                errorCode == android.webkit.WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> "ssl"
                errorCode == android.webkit.WebViewClient.ERROR_HOST_LOOKUP ||
                    errorCode == android.webkit.WebViewClient.ERROR_TIMEOUT ||
                    errorCode == android.webkit.WebViewClient.ERROR_IO ||
                    errorCode == android.webkit.WebViewClient.ERROR_CONNECT -> "network"
                else -> "unknown"
            }
            // error_code is the HTTP status when present, otherwise the WebViewClient error
            // constant.
            val resolvedErrorCode = httpStatusCode ?: errorCode
            val params = mapOf(
                "error_class" to errorClass,
                "error_code" to resolvedErrorCode.toLong(),
            )
            sendAnalytics(context, "browser_navigation_failed", params)
        }

        @JvmStatic
        fun logNovelEvent(context: Context, b: Bundle?, eventName: String) {
            if (eventName.startsWith("novel_")) {
                val sb = StringBuilder(eventName)
                if (b != null) {
                    val keys: Set<String>? = b.keySet()
                    if (keys != null) {
                        for (k in keys.sorted()) {
                            sb.append(' ').append(k).append('=').append(b.get(k))
                        }
                    }
                }
                android.util.Log.i("NovelAnalytics", sb.toString())
            }
            try {
                val fa = FirebaseAnalytics.getInstance(context.applicationContext)
                fa.logEvent(eventName, b)
            } catch (_: Throwable) {}
        }

        @JvmStatic
        fun applyMusicFeatureFilter(state: SelectionState, context: Context): SelectionState {
            // The flag defaults to true when syncMusicFeatureFlag has never stored one.
            val enabled = context.applicationContext.getSharedPreferences("music_feature", Context.MODE_PRIVATE)
                .getBoolean("enabled", true)
            // Returns a new state in which both lists are filtered with the same flag; the input
            // state is not changed.
            return SelectionState(filterByFlag(state.visibleItems, enabled), filterByFlag(state.hiddenItems, enabled))
        }

        @JvmStatic
        fun fetchJson(context: Context, url: String, locale: LocaleInfo): String? {
            var conn: HttpURLConnection? = null
            return try {
                val lang = locale.language
                val country = locale.country
                conn = (URI.create(appendQuery(url, "lang" to lang, "country" to country))
                    .toURL()
                    .openConnection() as HttpURLConnection).apply {
                    connectTimeout = 8_000
                    readTimeout = 15_000
                    instanceFollowRedirects = true
                    requestMethod = "GET"
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("Accept-Language", LanguageHelper.acceptLanguage(context))
                    if (lang.isNotEmpty()) setRequestProperty("X-App-Language", lang)
                    if (country.isNotEmpty()) setRequestProperty("X-App-Country", country)
                }

                val code = conn.responseCode
                if (code !in 200..299) {
                    android.util.Log.w("RemoteIpp", "HTTP $code: $url")
                    // This early return still passes through finally, so the connection is
                    // disconnected.
                    return null
                }

                conn.inputStream.bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                android.util.Log.w("RemoteIpp", "fetch failed: $url", e)
                null
            } finally {
                conn?.disconnect()
            }
        }

        /**
         * any stops at the first base whose PATCH reply parses as JSON with "ok": true. It returns
         * false when every base fails, returns non-2xx or gives bad JSON.
         */
        fun publishPlaylist(context: Context, deviceId: String, playlistId: String): Boolean {
            val payloadObj = JSONObject()
                .put("device_id", deviceId)
                .put("status", "published")
            val locale = LocaleResolver.resolve(context)
            val encoded = URLEncoder.encode(playlistId, StandardCharsets.UTF_8.name())
            return ClickSources.buildUrls().any { base ->
                val url = "$base/api/v1/playlists/$encoded"
                // return@any false moves on to the next base URL instead of leaving the method.
                val text = patchJson(context, url, locale, payloadObj.toString()) ?: return@any false
                val root = runCatching { JSONObject(text) }.getOrNull()
                root != null && root.optBoolean("ok", false)
            }
        }

        /**
         * Posts inline rather than through putJson. It accepts the new id under either
         * "playlist_id" or "playlistId", and the status defaults to "draft" when it is absent.
         */
        fun createPlaylist(context: Context, deviceId: String, title: String, description: String): CreatedPlaylist? {
            val body = JSONObject()
                .put("device_id", deviceId)
                .put("title", title.trim())
                .put("description", description.trim())
            val locale = LocaleResolver.resolve(context)
            for (base in ClickSources.buildUrls()) {
                val url = "$base/api/v1/playlists"
                val payload = body.toString()
                var conn: HttpURLConnection? = null
                val text = try {
                    conn = openApiConnection(context, url, locale, "POST", 180_000)
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    conn.outputStream.bufferedWriter(Charsets.UTF_8).use { w -> w.write(payload) }
                    readApiResponse(conn, url)
                } catch (e: Exception) {
                    Log.w("RemoteIpp", "postJson failed: $url", e)
                    null
                } finally {
                    conn?.disconnect()
                }
                // Each continue tries the next base. A reply with "ok" true but no usable id also
                // falls through, and null is returned only when all bases are used up.
                if (text == null) continue
                val root = runCatching { JSONObject(text) }.getOrNull()
                if (root == null || !root.optBoolean("ok", false)) continue
                val data = root.optJSONObject("data") ?: continue
                var playlistId = data.optString("playlist_id")
                if (playlistId.isBlank()) {
                    playlistId = data.optString("playlistId")
                }
                if (!playlistId.isBlank()) {
                    return CreatedPlaylist(playlistId, data.optString("status", "draft"))
                }
            }
            return null
        }

        /**
         * A base counts only if its reply has ok, data and a manifest that ManifestParser accepts.
         * A parse failure is logged and the next base is tried.
         */
        fun fetchPlaylist(context: Context, playlistId: String): IppPlaylistDetail? {
            val locale = LocaleResolver.resolve(context)
            val encoded = URLEncoder.encode(playlistId, StandardCharsets.UTF_8.name())
            for (base in ClickSources.buildUrls()) {
                val text = fetchJson(context, "$base/api/v1/playlists/$encoded", locale) ?: continue
                val root = runCatching { JSONObject(text) }.getOrNull()
                if (root == null || !root.optBoolean("ok", false)) continue
                val data = root.optJSONObject("data") ?: continue
                val manifestJson = data.optJSONObject("manifest") ?: continue
                val parsed = runCatching { ManifestParser.parse(manifestJson) }
                val error = parsed.exceptionOrNull()
                if (error != null) {
                    Log.w("RemoteIpp", "manifest parse failed", error)
                    continue
                }
                // Cannot throw here, because the failure case was handled above.
                val manifest = parsed.getOrThrow()
                // A missing gateways array gives an empty list. Entries are trimmed and blank ones
                // dropped.
                val gatewaysJson = data.optJSONArray("gateways") ?: JSONArray()
                val gateways = buildList {
                    for (index in 0 until gatewaysJson.length()) {
                        val gateway = gatewaysJson.optString(index).trim()
                        if (gateway.isNotEmpty()) add(gateway)
                    }
                }
                // Falls back to the id inside the manifest when the API omits playlistId.
                // manifestCid may be an empty string, since optString returns "" for a missing
                // key.
                var resolvedId = data.optString("playlistId")
                if (resolvedId.isBlank()) {
                    resolvedId = manifest.playlistId
                }
                val manifestCid = data.optString("manifestCid")
                return IppPlaylistDetail(resolvedId, manifestCid, manifest, gateways)
            }
            return null
        }

        /**
         * Requests pages of a fixed size of 20; the coerceIn bounds of 1..100 leave it unchanged.
         * A negative offset is sent as 0. The first base returning ok with a data object supplies
         * the page, and items without a playlistId are skipped.
         */
        fun fetchPlaylists(context: Context, offset: Int): PlaylistPage {
            val locale = LocaleResolver.resolve(context)
            val urls = ClickSources.buildUrls().map { "$it/api/v1/playlists" }
            for (url in urls) {
                val safeOffset = if (offset < 0) 0 else offset
                val text = fetchJson(
                    context,
                    appendQuery(url, "offset" to safeOffset.toString(), "limit" to 20.coerceIn(1, 100).toString()),
                    locale,
                )
                var page: PlaylistPage? = null
                if (text != null) {
                    val root = runCatching { JSONObject(text) }.getOrNull()
                    if (root != null && root.optBoolean("ok", false)) {
                        val data = root.optJSONObject("data")
                        if (data != null) {
                            val items = data.optJSONArray("items") ?: JSONArray()
                            val playlists = buildList {
                                for (index in 0 until items.length()) {
                                    val item = items.optJSONObject(index) ?: continue
                                    val id = item.optString("playlistId")
                                    if (!id.isBlank()) {
                                        add(
                                            IppPlaylistSummary(
                                                id,
                                                item.optString("title"),
                                                item.optString("description"),
                                                item.optString("coverCid"),
                                                item.optString("coverUri"),
                                                item.optString("manifestCid"),
                                                item.optInt("trackCount"),
                                                item.optString("updatedAt"),
                                            )
                                        )
                                    }
                                }
                            }
                            // Falls back to the caller's offset as given, not the value clamped to
                            // 0 for the request.
                            val pageOffset = data.optInt("offset", offset)
                            val limit = data.optInt("limit", 20)
                            // Without a server total, the total is the number of items parsed on
                            // this page.
                            val total = if (data.has("total")) data.optInt("total") else playlists.size
                            // When hasMore is absent it is inferred only if the server echoed
                            // offset or limit. For example, offset 20, 15 items and total 40 give
                            // 35 < 40, so hasMore is true. Without either key it is false.
                            val hasMore = if (data.has("hasMore")) {
                                data.optBoolean("hasMore")
                            } else {
                                (data.has("offset") || data.has("limit")) && playlists.size + pageOffset < total
                            }
                            val gatewaysJson = data.optJSONArray("gateways")
                            val gateways: List<String> = if (gatewaysJson == null) {
                                emptyList()
                            } else {
                                buildList {
                                    for (index in 0 until gatewaysJson.length()) {
                                        val gateway = gatewaysJson.optString(index).trim()
                                        if (gateway.isNotEmpty()) add(gateway)
                                    }
                                }
                            }
                            page = PlaylistPage(playlists, pageOffset, limit, total, hasMore, gateways)
                        }
                    }
                }
                if (page != null) return page
            }
            // Returned when no base produced a page; the page it builds holds only the offset.
            return PlaylistPage(offset)
        }

        /**
         * Sends device_id and title first. Artists and album are sent only when not blank, and the
         * duration only when above zero. The audio part follows, then the cover if it is an
         * existing regular file. The method returns the last entry of track_ids, "uploaded" when
         * that array is empty or absent, and null when every base fails.
         */
        fun uploadTrack(
            context: Context,
            deviceId: String,
            playlistId: String,
            audio: File,
            title: String,
            artists: String,
            album: String,
            durationSec: Double,
            cover: File?,
        ): String? {
            val locale = LocaleResolver.resolve(context)
            val encoded = URLEncoder.encode(playlistId, StandardCharsets.UTF_8.name())
            for (base in ClickSources.buildUrls()) {
                val url = "$base/api/v1/playlists/$encoded/tracks"
                // Each attempt uses its own boundary, because the body is rebuilt for every base
                // URL.
                val boundary = "----IppBoundary" + UUID.randomUUID()
                var conn: HttpURLConnection? = null
                val text = try {
                    conn = openApiConnection(context, url, locale, "POST", 180_000)
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                    BufferedOutputStream(conn.outputStream).use { out ->
                        writeFormField(out, boundary, "device_id", deviceId)
                        writeFormField(out, boundary, "title", title)
                        if (!artists.isBlank()) writeFormField(out, boundary, "artists", artists)
                        if (!album.isBlank()) writeFormField(out, boundary, "album", album)
                        // Sent with Double.toString, so 215 seconds goes out as "215.0".
                        if (durationSec > 0.0) writeFormField(out, boundary, "duration", durationSec.toString())
                        writeFormFile(out, boundary, "audio", audio, "application/octet-stream")
                        if (cover != null && cover.isFile) {
                            writeFormFile(out, boundary, "cover", cover, "image/jpeg")
                        }
                        out.write("--$boundary--\r\n".toByteArray(Charsets.UTF_8))
                    }
                    readApiResponse(conn, url)
                } catch (e: Exception) {
                    Log.w("RemoteIpp", "multipart upload failed: $url", e)
                    null
                } finally {
                    conn?.disconnect()
                }
                if (text == null) continue
                val root = runCatching { JSONObject(text) }.getOrNull()
                if (root != null && root.optBoolean("ok", false)) {
                    val data = root.optJSONObject("data")
                    if (data != null) {
                        val trackIds = data.optJSONArray("track_ids") ?: JSONArray()
                        if (trackIds.length() > 0) {
                            val lastId = trackIds.optString(trackIds.length() - 1)
                            // Returns at once, even with null for a blank last id, so no further
                            // base is tried.
                            return if (!lastId.isBlank()) lastId else null
                        }
                        return "uploaded"
                    }
                }
            }
            return null
        }

        /**
         * Stops at the first base whose reply has "ok": true. Failures are only logged by
         * postCoverMultipart, and nothing is reported to the caller.
         */
        fun uploadTrackCover(context: Context, deviceId: String, playlistId: String, trackId: String, cover: File) {
            val locale = LocaleResolver.resolve(context)
            val encodedPlaylist = URLEncoder.encode(playlistId, StandardCharsets.UTF_8.name())
            val encodedTrack = URLEncoder.encode(trackId, StandardCharsets.UTF_8.name())
            for (base in ClickSources.buildUrls()) {
                val url = "$base/api/v1/playlists/$encodedPlaylist/tracks/$encodedTrack/cover"
                val text = postCoverMultipart(context, url, locale, deviceId, cover) ?: continue
                val root = runCatching { JSONObject(text) }.getOrNull()
                if (root != null && root.optBoolean("ok", false)) break
            }
        }

        @Throws(IOException::class)
        fun writeFormField(out: BufferedOutputStream, boundary: String, name: String, value: String) {
            out.write("--$boundary\r\n".toByteArray(Charsets.UTF_8))
            out.write("Content-Disposition: form-data; name=\"$name\"\r\n\r\n".toByteArray(Charsets.UTF_8))
            out.write(value.toByteArray(Charsets.UTF_8))
            out.write("\r\n".toByteArray(Charsets.UTF_8))
        }

        @Throws(IOException::class)
        fun writeFormFile(out: BufferedOutputStream, boundary: String, name: String, file: File, contentType: String) {
            val fileName = file.name
            out.write("--$boundary\r\n".toByteArray(Charsets.UTF_8))
            out.write(
                "Content-Disposition: form-data; name=\"$name\"; filename=\"$fileName\"\r\n".toByteArray(Charsets.UTF_8)
            )
            out.write("Content-Type: $contentType\r\n\r\n".toByteArray(Charsets.UTF_8))
            FileInputStream(file).use { input -> input.copyTo(out) }
            out.write("\r\n".toByteArray(Charsets.UTF_8))
        }

        // Adds a search candidate unless the list is full, the query matches neither field, or the URL was seen
        fun addCandidate(
            candidates: ArrayList<SuggestionContent>,
            query: String,
            seen: HashSet<String>,
            title: String,
            url: String,
            source: SuggestionKind,
        ) {
            // The list is capped at 8 entries, and blank URLs are rejected before any matching.
            if (candidates.size >= 8) return
            val trimmedUrl = url.trim()
            if (trimmedUrl.isEmpty()) return
            val fields = arrayOf(title, trimmedUrl)
            val key = TextHelper.searchKey(query, query)
            // An empty key skips the text filter, so any non-blank URL passes to the duplicate
            // check.
            if (key.isNotEmpty() && fields.none { it.contains(key, ignoreCase = true) }) return
            // Duplicates are found on the normalised URL, so "Host/" and "host" count as one. Only
            // candidates that passed the filters are added to seen.
            if (seen.add(normalizeBaseUrl(trimmedUrl))) {
                // A blank title falls back to the URL as the label.
                val label = if (title.isBlank()) trimmedUrl else title
                candidates.add(SuggestionContent(source, label, trimmedUrl, trimmedUrl))
            }
        }

        /**
         * The message keeps UnknownFields.DEFAULT until its first write. Replacing it with a fresh
         * instance keeps writes off that shared object. A non-ProtoMessage argument fails the
         * cast.
         */
        fun unknownFieldsOf(message: Any): UnknownFields {
            val msg = message as ProtoMessage
            val result = msg.unknownFields
            if (result === UnknownFields.DEFAULT) {
                val fresh = UnknownFields.newInstance()
                msg.unknownFields = fresh
                return fresh
            }
            return result
        }

        @Throws(IOException::class)
        fun parseUnknownField(depth: Int, reader: ParseContext, unknownFields: Any): Boolean {
            val input = reader.input as CodedInputStream
            val tag = reader.tag
            val fieldNumber = tag ushr 3
            // Protobuf wire types: 0 is varint, 1 is 64-bit, 2 is length-delimited, 3 is start
            // group, 4 is end group and 5 is 32-bit.
            when (tag and 7) {
                0 -> {
                    reader.requireWireType(0)
                    val result = input.readInt64()
                    (unknownFields as UnknownFields).storeField(fieldNumber shl 3, result)
                    return true
                }
                1 -> {
                    reader.requireWireType(1)
                    val result2 = input.readFixed64()
                    (unknownFields as UnknownFields).storeField((fieldNumber shl 3) or 1, result2)
                    return true
                }
                2 -> {
                    val result3 = reader.readBytes()
                    (unknownFields as UnknownFields).storeField((fieldNumber shl 3) or 2, result3)
                    return true
                }
                // Reads nested fields into a new container until readTag returns Integer.MAX_VALUE
                // or a nested call returns false at an end-group tag. The last tag read must equal
                // this field's end-group tag (fieldNumber << 3 | 4). A group opened at depth 99
                // reaches 100 and throws.
                3 -> {
                    val group = UnknownFields.newInstance()
                    val startField = fieldNumber shl 3
                    val nextDepth = depth + 1
                    return if (nextDepth < 100) {
                        while (reader.readTag() != Integer.MAX_VALUE && parseUnknownField(nextDepth, reader, group)) {
                        }
                        if ((startField or 4) == reader.tag) {
                            // The group is frozen before it is stored in the parent container.
                            if (group.isMutable) {
                                group.isMutable = false
                            }
                            (unknownFields as UnknownFields).storeField(startField or 3, group)
                            true
                        } else {
                            ThrowUtils.throwDecodeException("Protocol message end-group tag did not match expected tag.")
                            false
                        }
                    } else {
                        ThrowUtils.throwDecodeException("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.")
                        false
                    }
                }
                4 -> {
                    // At depth 0 no group is open, so an end-group tag is an error. Inside a
                    // group, returning false ends the caller's loop at the start-group case above.
                    if (depth != 0) {
                        return false
                    }
                    ThrowUtils.throwDecodeException("Protocol message end-group tag did not match expected tag.")
                    return false
                }
                5 -> {
                    reader.requireWireType(5)
                    val result4 = input.readFixed32()
                    (unknownFields as UnknownFields).storeField((fieldNumber shl 3) or 5, result4)
                    return true
                }
                else -> {
                    ThrowUtils.throwDefaultException()
                    return false
                }
            }
        }

        /**
         * Only values are URL-encoded, with form encoding where a space becomes "+". Keys are
         * inserted as given. For example, ("a?x=1", "lang" to "en") gives "a?x=1&lang=en".
         */
        fun appendQuery(base: String, vararg params: Pair<String, String>): String {
            val query = params.joinToString("&") { pair ->
                "${pair.first}=${URLEncoder.encode(pair.second, "UTF-8")}"
            }
            return if (base.contains('?')) "$base&$query" else "$base?$query"
        }

        /**
         * Only items with ordinal 32 depend on the flag. Ordinals 16, 28 and 30 are listed but
         * kept, like every other item. Order is preserved in a new list.
         */
        fun filterByFlag(list: List<NavigationEvent>, enabled: Boolean): ArrayList<NavigationEvent> {
            val out = ArrayList<NavigationEvent>()
            for (item in list) {
                val keep = when (item.ordinal) {
                    16, 28, 30 -> true
                    32 -> enabled
                    else -> true
                }
                if (keep) out.add(item)
            }
            return out
        }
    }

    /**
     * The two steps run independently and each swallows its own errors; the result of
     * getMusicFeatureFlag is discarded. A null or failed settings fetch leaves the stored
     * preference unchanged.
     */
    suspend fun syncMusicFeatureFlag(app: BrowserApp) {
        try {
            val repo = NovelCache(app, NovelDatabase.getInstance(app))
            repo.getMusicFeatureFlag()
        } catch (_: Throwable) {}
        // Fetch admin settings and mirror the music flag into local prefs
        try {
            val remote = AdminSettingsClient.fetchSettings(app)
            if (remote != null) {
                val enabled = remote.musicEnabled
                val featurePrefs = app.applicationContext
                    .getSharedPreferences("music_feature", Context.MODE_PRIVATE)
                // apply() writes the preference asynchronously, but the in-memory value that
                // applyMusicFeatureFilter reads is updated at once.
                featurePrefs.edit().putBoolean("enabled", enabled).apply()
            }
        } catch (_: Throwable) {}
    }

    // Retries the lock with doubling back-off while the system reports a deadlock
    @Throws(IOException::class)
    suspend fun lockWithBackoff(stream: FileOutputStream): FileLock {
        // Waits of 10, 20, 40 and so on up to 40960 ms give 13 retries, about 82 s in all. A
        // doubled value of 81920 ends the loop, and one last lock attempt lets its exception
        // propagate. Any other IOException is rethrown at once.
        var delayMs = 10L
        while (delayMs <= 60000L) {
            try {
                // Takes an exclusive lock over the whole file range.
                return stream.channel.lock(0L, Long.MAX_VALUE, false)
            } catch (e: IOException) {
                val message = e.message
                if (message == null || !message.contains("Resource deadlock would occur", false)) {
                    throw e
                }
                delay(delayMs)
                delayMs *= 2L
            }
        }
        return stream.channel.lock(0L, Long.MAX_VALUE, false)
    }

    override fun copyRange(
        data: ByteArray,
        offset: Int,
        length: Int,
    ): ByteArray {
        // Returns a new array holding length bytes from offset. A range outside data makes
        // System.arraycopy throw.
        val copy = ByteArray(length)
        System.arraycopy(data, offset, copy, 0, length)
        return copy
    }

    /**
     * Rescans the fd directory only on the 31st call after the last scan, or once 30 s have
     * passed. Between scans it returns the cached result. The limit is fewer than 800 entries, and
     * a null listing counts as 0, so it reads as below the limit.
     */
    override fun isBelowLimit(): Boolean {
        return synchronized(FdCounter.lock) {
            // Post-increment means count is the value before this call.
            val count = FdCounter.checkCount++
            if (count >= 30 ||
                SystemClock.uptimeMillis() > FdCounter.lastCheckTime + 30_000
            ) {
                FdCounter.checkCount = 0
                FdCounter.lastCheckTime = SystemClock.uptimeMillis()
                val fileCount = FdCounter.fdDir.list()?.size ?: 0
                FdCounter.belowLimit = fileCount < 800
            }
            FdCounter.belowLimit
        }
    }

    /**
     * A dimension that is not a PixelDimension counts as unbounded and passes. Both sides must
     * exceed 100 px, so 100×500 is rejected and 101×101 is accepted.
     */
    override fun accepts(q: ImageHolder): Boolean {
        val width = q.width
        val height = q.height
        return (if (width is PixelDimension) width.px else Int.MAX_VALUE) > 100 &&
            (if (height is PixelDimension) height.px else Int.MAX_VALUE) > 100
    }

    override fun onProfileCompressed() {
        android.util.Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onResultReceived(
        stateCode: Int,
        payload: Any?,
    ) {
        // Code 9 and any unlisted code map to an empty description.
        val desc =
            when (stateCode) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }
        // Codes 6, 7 and 8 are logged as errors with the payload used as the Throwable. All other
        // codes are logged at debug level without it.
        when (stateCode) {
            6,
            7,
            8,
            -> {
                android.util.Log.e("ProfileInstaller", desc, payload as Throwable?)
            }
            else -> {
                android.util.Log.d("ProfileInstaller", desc)
            }
        }
    }

    /**
     * This and the two callbacks below do nothing, so results delivered here are dropped.
     */
    override fun onResult(
        code: Int,
        target: ResultTarget,
        result: ResultPayload,
    ) {
    }

    override fun onCleared(target: ResultTarget) {}

    override fun onReset() {}

    /**
     * An unchecked cast: null or any non-ByteArray value throws ClassCastException.
     */
    override fun apply(value: Any?): Any {
        return value as ByteArray
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(
        pm: PackageManager,
        packageName: String,
    ): Array<Signature>? {
        // Throws NameNotFoundException when the package is not installed.
        return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    /**
     * Each call creates a new single-thread executor, and the caller is responsible for shutting
     * it down.
     */
    override fun get(): Any = Executors.newSingleThreadExecutor()

    override fun getException(status: Status): Exception {
        // A status with a resolution becomes a ResolvableApiException, which lets the caller start
        // that resolution. Other statuses become a plain ApiException.
        return if (status.resolution != null) {
            ResolvableApiException(status)
        } else {
            ApiException(status)
        }
    }

    override fun appendTo(value: String, builder: StringBuilder) {
        try {
            val length = value.length
            for (i in 0 until length) {
                val c = value[i]
                when {
                    c == '"' -> builder.append("\\\"")
                    c == '\\' -> builder.append("\\\\")
                    c == '/' -> builder.append("\\/")
                    c == '\b' -> builder.append("\\b")
                    c == '\u000c' -> builder.append("\\f")
                    c == '\n' -> builder.append("\\n")
                    c == '\r' -> builder.append("\\r")
                    c == '\t' -> builder.append("\\t")
                    c >= '\u0000' && c <= '\u001f' || c >= '\u007f' && c <= '\u009f' || c >= '\u2000' && c <= '\u20ff' -> {
                        builder.append("\\u")
                        builder.append("0123456789ABCDEF"[c.code shr 12 and 0xF])
                        builder.append("0123456789ABCDEF"[c.code shr 8 and 0xF])
                        builder.append("0123456789ABCDEF"[c.code shr 4 and 0xF])
                        builder.append("0123456789ABCDEF"[c.code and 0xF])
                    }
                    else -> builder.append(c)
                }
            }
        } catch (e: IOException) {
            ErrorReporter.impossible("Impossible Error")
        }
    }
}
