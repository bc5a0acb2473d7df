/*
 * Holds three activity coroutine bodies: an update check that fetches and validates JSON, stores
 * version codes in app_update_badge preferences and picks a main-thread UI step; a home-site save
 * that trims and optionally syncs; and a settings save on IO.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.util.Log
import com.renviro.app.ui.EditHomeSiteActivity
import com.renviro.app.ui.SettingsActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Returns failure only when the fetch throws; the parse-failure, id-mismatch and older-version
 * cases still return success with the fetched text.
 */
suspend fun checkForUpdate(activity: Activity, url: String, flag: Boolean): Result<String> {
    val fetched: String = try {
        AppUpdateManager.fetchWithFallback(activity, url, "application/json", null)
    } catch (e: Throwable) {
        Log.e("AppUpdateHelper", "检查更新失败", e)
        withContext(Dispatchers.Main) { errorStep(activity, e, null, 1) }
        return Result.failure(e)
    }
    val result = Result.success(fetched)
    val info = AppUpdateManager.parseUpdateJson(fetched)
    if (info == null) {
        Log.w("AppUpdateHelper", "JSON 解析失败或缺少 apkUrl / versionCode")
        withContext(Dispatchers.Main) { promptStep(activity, null, 4) }
        return result
    }
    val versionCode = info.versionCode
    if (!AppUpdateManager.isApplicationIdMatch(activity, info)) {
        withContext(Dispatchers.Main) { promptStep(activity, null, 5) }
        return result
    }
    // Codes of 46 or lower reset the stored badge code to 0 and show prompt step 6 only when flag
    // is true; for example, versionCode 40 returns here.
    if (versionCode <= 46) {
        activity.applicationContext.getSharedPreferences("app_update_badge", Context.MODE_PRIVATE)
            .edit().putInt("available_version_code", 0).apply()
        if (flag) {
            withContext(Dispatchers.Main) { promptStep(activity, null, 6) }
        }
        return result
    }
    if (versionCode > 0) {
        activity.applicationContext.getSharedPreferences("app_update_badge", Context.MODE_PRIVATE).edit()
            .putInt("available_version_code", versionCode).apply()
    }
    // seen_version_code only moves upward: if 50 is stored, a fetched 52 replaces it, while 48
    // leaves it unchanged.
    if (versionCode > 0) {
        val sharedPreferences = activity.applicationContext.getSharedPreferences("app_update_badge", Context.MODE_PRIVATE)
        if (versionCode > sharedPreferences.getInt("seen_version_code", 0)) {
            sharedPreferences.edit().putInt("seen_version_code", versionCode).apply()
        }
    }
    withContext(Dispatchers.Main) { installStep(activity, info, flag, null, 1) }
    return result
}

suspend fun saveHomeSites(
    activity: EditHomeSiteActivity,
    sync: Boolean,
    siteId: Long?,
    title: String,
    removedUrl: String
) {
    val sites = HomeSiteRepository.loadSites(activity)
    // Drop the removed entry and keep at most 30 sites
    val remaining = sites.filter { it.url != removedUrl }
    ShelfUpdater.update(activity.lifecycleScope, activity, remaining.take(30))
    // Sync runs only when sync is true, and it uses the site_id intent extra, which may be null.
    if (!sync) {
        return
    }
    HomeSiteSync.sync(activity, activity.intent.getStringExtra("site_id"), siteId, title)
}

suspend fun saveSettings(
    activity: SettingsActivity,
    flag: Boolean,
    label: String,
    detail: String,
    entries: Set<String>
) {
    // NonCancellable lets the DNS settings save finish on the IO dispatcher even if the calling
    // coroutine is cancelled.
    withContext(Dispatchers.IO + NonCancellable) {
        saveDnsSettings(activity, flag, label, detail, entries)
    }
}
