package unnamed

import android.content.Intent
import android.view.HapticFeedbackConstants
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.renviro.app.MainActivity
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * What a long press on a link or an image in a page gives: a haptic tick and the link menu (open
 * in a new tab, open in a background tab, copy the link); an image adds "share image".
 */
class TouchFeedback(private val activity: MainActivity) {
    fun showLinkMenu(view: View, url: String, image: Boolean = false) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        val items = listOfNotNull(
            activity.getString(R.string.link_menu_open_new_tab),
            activity.getString(R.string.link_menu_open_background),
            activity.getString(R.string.link_menu_copy),
            if (image) activity.getString(R.string.image_menu_share) else null,
        ).toTypedArray()
        AlertDialog.Builder(activity)
            .setTitle(url)
            .setItems(items) { _, which ->
                when (which) {
                    0 -> activity.openUrlInNewTab(url, "long_press")
                    1 -> activity.openUrlInBackground(url, "long_press")
                    2 -> activity.copyToClipboard(url)
                    else -> shareImage(url)
                }
            }
            .show()
    }

    /**
     * Fetches the image into the cache folder and offers it to other apps through the FileProvider
     * "<package>.fileProvider"; a failure shows its message (or image_share_failed) as a long toast.
     */
    fun shareImage(url: String) {
        activity.lifecycleScope.launch {
            val fetched = withContext(Dispatchers.IO) { runCatching { fetch(url) } }
            val (file, type) = fetched.getOrElse {
                Toast.makeText(activity, it.message ?: activity.getString(R.string.image_share_failed), Toast.LENGTH_LONG).show()
                return@launch
            }
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", file)
            val send = Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.image_menu_share)))
        }
    }

    private fun fetch(url: String): Pair<File, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode !in 200..299) error("HTTP ${connection.responseCode}")
            val type = connection.contentType?.substringBefore(';')?.trim()?.takeIf { it.startsWith("image/") } ?: "image/*"
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: "img"
            val file = File(File(activity.cacheDir, "shared_images").apply { mkdirs() }, "image.$ext")
            connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            return file to type
        } finally {
            connection.disconnect()
        }
    }
}
