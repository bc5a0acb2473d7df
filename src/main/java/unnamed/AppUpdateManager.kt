package unnamed

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * The update check behind the menu badge. The update JSON (`versionCode`, `apkUrl`, optional
 * `appId`) is read from the address in the setting `update_json_url` (prefs "app_update_badge");
 * a newer version (code above this build's 46) for this application is stored as
 * `available_version_code`, which MainActivity.updateUpdateBadge shows.
 */
object AppUpdateManager {
    /** The update JSON's address; empty when none is set. */
    @JvmStatic
    fun getUpdateJsonUrl(context: Context): String =
        context.applicationContext.getSharedPreferences("app_update_badge", Context.MODE_PRIVATE)
            .getString("update_json_url", null).orEmpty().trim()

    /** Whether [repo] names a GitHub repository as "owner/name". */
    @JvmStatic
    fun isOwnerRepo(repo: String): Boolean = Regex("[A-Za-z0-9-]+/[A-Za-z0-9._-]+").matches(repo)

    /**
     * Reads the text at [url], asking for [accept]; when that read fails and [fallbackUrl] is
     * given, the text at [fallbackUrl]. A reply other than 2xx counts as a failed read.
     */
    suspend fun fetchWithFallback(context: Context, url: String, accept: String, fallbackUrl: String?): String =
        withContext(Dispatchers.IO) {
            try {
                read(url, accept)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (fallbackUrl.isNullOrBlank()) throw e
                read(fallbackUrl, accept)
            }
        }

    private fun read(url: String, accept: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("Accept", accept)
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * The update JSON as an [UpdateInfo]; null when it isn't JSON or lacks a positive `versionCode`
     * or a non-blank `apkUrl`. The application id is read from `applicationId` or `appId`.
     */
    @JvmStatic
    fun parseUpdateJson(text: String): UpdateInfo? {
        val json = try {
            JSONObject(text)
        } catch (e: JSONException) {
            return null
        }
        val versionCode = json.optInt("versionCode", 0)
        val apkUrl = json.optString("apkUrl", "").trim()
        if (versionCode <= 0 || apkUrl.isEmpty()) return null
        val applicationId = json.optString("applicationId", "").ifBlank { json.optString("appId", "") }.trim()
        return UpdateInfo(versionCode, json.optString("versionName", "").trim(), apkUrl, applicationId)
    }

    /** Whether [info] is for this application: it names no application id, or this one. */
    @JvmStatic
    fun isApplicationIdMatch(context: Context, info: UpdateInfo): Boolean =
        info.applicationId.isEmpty() || info.applicationId == context.packageName

    /** Reads the update JSON and stores the available version for the badge; a failed read changes nothing. */
    suspend fun checkForUpdateBadge(context: Context) {
        val url = getUpdateJsonUrl(context)
        if (url.isEmpty()) return
        val text = try {
            fetchWithFallback(context, url, "application/json", null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return
        }
        val info = parseUpdateJson(text)
        val newer = info != null && info.versionCode > 46 && isApplicationIdMatch(context, info)
        context.applicationContext.getSharedPreferences("app_update_badge", Context.MODE_PRIVATE)
            .edit().putInt("available_version_code", if (newer) info!!.versionCode else 0).apply()
    }
}

/** One release as the update JSON names it. */
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val applicationId: String,
)
