package unnamed

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.renviro.app.MainActivity
import com.renviro.browser.R

/**
 * What a long press on a link in a page gives: a haptic tick and the link menu (open in a new tab,
 * open in a background tab, copy the link).
 */
class TouchFeedback(private val activity: MainActivity) {
    fun showLinkMenu(view: View, url: String) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        val items = arrayOf(
            activity.getString(R.string.link_menu_open_new_tab),
            activity.getString(R.string.link_menu_open_background),
            activity.getString(R.string.link_menu_copy),
        )
        AlertDialog.Builder(activity)
            .setTitle(url)
            .setItems(items) { _, which ->
                when (which) {
                    0 -> activity.openUrlInNewTab(url, "long_press")
                    1 -> activity.openUrlInBackground(url, "long_press")
                    else -> activity.copyToClipboard(url)
                }
            }
            .show()
    }
}
