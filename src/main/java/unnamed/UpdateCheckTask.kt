package unnamed

import android.widget.Toast
import com.renviro.app.MainActivity
import com.renviro.browser.R
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Kind 5: the menu's "check for update" (menu item 16). Reads the update JSON (`versionCode`,
 * `versionName`, `apkUrl`, optional `appId`) from the address in the setting `update_json_url`
 * (prefs "app_update_badge"). A version code above this build's (46) for this application is stored
 * as `available_version_code` (the menu badge), said in a toast and its apk opened in a new tab;
 * otherwise the toast says the app is up to date. No address or a failed read says the check failed.
 */
class UpdateCheckTask(
    private val activity: MainActivity,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val prefs = activity.applicationContext.getSharedPreferences("app_update_badge", 0)
        val url = prefs.getString("update_json_url", null).orEmpty().trim()
        val info = try {
            if (url.isEmpty()) null else withContext(Dispatchers.IO) { fetch(url) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (info == null) {
            Toast.makeText(activity, R.string.update_check_failed, Toast.LENGTH_SHORT).show()
            return
        }
        val versionCode = info.optInt("versionCode", 0)
        val apkUrl = info.optString("apkUrl", "")
        val appId = info.optString("appId", "")
        if (versionCode <= 46 || apkUrl.isBlank() || (appId.isNotEmpty() && appId != activity.packageName)) {
            prefs.edit().putInt("available_version_code", 0).apply()
            activity.updateUpdateBadge()
            Toast.makeText(activity, R.string.update_latest, Toast.LENGTH_SHORT).show()
            return
        }
        prefs.edit().putInt("available_version_code", versionCode).apply()
        activity.updateUpdateBadge()
        val name = info.optString("versionName", "").ifBlank { versionCode.toString() }
        Toast.makeText(activity, activity.getString(R.string.update_available, name), Toast.LENGTH_LONG).show()
        activity.openUrlInNewTab(apkUrl, "update")
    }

    private fun fetch(url: String): JSONObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}
