package unnamed

import android.app.Activity
import android.app.role.RoleManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher

/** Whether this app is the default browser, and the way to make it one (the role request, else the system's default-apps screen). */
object DefaultBrowserHelper {
    @JvmStatic
    fun isDefaultBrowser(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roles = context.getSystemService(RoleManager::class.java)
            if (roles != null && RoleManagerCompat.isRoleAvailable(roles)) return RoleManagerCompat.isRoleHeld(roles)
        }
        val browse = Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"))
        val resolved = context.packageManager.resolveActivity(browse, PackageManager.MATCH_DEFAULT_ONLY)
        return resolved?.activityInfo?.packageName == context.packageName
    }

    /** Opens the role request (when it can be asked) or the default-apps settings; false when neither opened. */
    @JvmStatic
    fun openDefaultBrowserSettings(activity: Activity, prompt: ActivityResultLauncher<Intent>?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && prompt != null) {
            val roles = activity.getSystemService(RoleManager::class.java)
            if (roles != null && RoleManagerCompat.isRoleAvailable(roles) && !RoleManagerCompat.isRoleHeld(roles)) {
                try {
                    prompt.launch(roles.createRequestRoleIntent(RoleManager.ROLE_BROWSER))
                    return true
                } catch (e: ActivityNotFoundException) {
                    // falls back to the settings screen
                }
            }
        }
        return try {
            activity.startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
