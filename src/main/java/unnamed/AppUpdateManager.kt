package unnamed

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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

    /** Reads the update JSON and stores the available version for the badge; a failed read changes nothing. */
    suspend fun checkForUpdateBadge(context: Context) {
        val url = getUpdateJsonUrl(context)
        if (url.isEmpty()) return
        val info = try {
            withContext(Dispatchers.IO) {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 10_000
                    connection.readTimeout = 10_000
                    JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                } finally {
                    connection.disconnect()
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return
        }
        val versionCode = info.optInt("versionCode", 0)
        val appId = info.optString("appId", "")
        val newer = versionCode > 46 && info.optString("apkUrl", "").isNotBlank() &&
            (appId.isEmpty() || appId == context.packageName)
        context.applicationContext.getSharedPreferences("app_update_badge", Context.MODE_PRIVATE)
            .edit().putInt("available_version_code", if (newer) versionCode else 0).apply()
    }
}
