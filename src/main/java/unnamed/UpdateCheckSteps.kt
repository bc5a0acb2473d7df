package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.renviro.app.MainActivity
import com.renviro.browser.R

/*
 * The screen steps of checkForUpdate (UpdateCheckCoroutine), run on the main thread. `continuation`
 * is unused; `kind` says which outcome a step shows.
 */

/** The update JSON could not be read: the check failed. */
fun errorStep(activity: Activity, error: Throwable, continuation: Any?, kind: Int) {
    Toast.makeText(activity, R.string.update_check_failed, Toast.LENGTH_SHORT).show()
}

/** No update to install: 4 the JSON is unusable, 5 it is another app's, 6 this version is the latest. */
fun promptStep(activity: Activity, continuation: Any?, kind: Int) {
    val message = when (kind) {
        4 -> R.string.update_info_invalid
        5 -> R.string.update_other_app
        else -> R.string.update_latest
    }
    (activity as? MainActivity)?.updateUpdateBadge()
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
}

/** A newer version: the badge shows it, and when [prompt] is set a dialog offers to install its apk. */
fun installStep(activity: Activity, info: UpdateInfo, prompt: Boolean, continuation: Any?, kind: Int) {
    (activity as? MainActivity)?.updateUpdateBadge()
    if (!prompt || activity.isFinishing) return
    val name = info.versionName.ifBlank { info.versionCode.toString() }
    AlertDialog.Builder(activity)
        .setMessage(activity.getString(R.string.update_available, name))
        .setPositiveButton(R.string.update_install) { _, _ -> openApk(activity, info.apkUrl) }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/** The apk opens in a new tab of the browser, or else in the app that views its address. */
private fun openApk(activity: Activity, apkUrl: String) {
    if (activity is MainActivity) {
        activity.openUrlInNewTab(apkUrl, "update")
        return
    }
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(activity, R.string.update_check_failed, Toast.LENGTH_SHORT).show()
    }
}
