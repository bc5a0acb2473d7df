package unnamed

import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResultCallback
import com.renviro.app.MainActivity

/**
 * The results of MainActivity's launchers: kind 0 the app's own runtime permissions, kind 1 the
 * Android permissions a page asked for (handed to the site-permission manager), kinds 2 and 6 the
 * files picked for a page's file chooser (handed to the page's callback).
 */
class MainResultCallback<O>(private val activity: MainActivity, private val kind: Int) : ActivityResultCallback<O> {
    override fun onActivityResult(result: O) {
        when (kind) {
            0 -> Log.i("MainActivity", "permissions: $result")
            1 -> {
                @Suppress("UNCHECKED_CAST")
                activity.backHandler?.onAndroidPermissionsResult(result as? Map<String, Boolean> ?: emptyMap<String, Boolean>())
            }
            else -> {
                val uris: Array<Uri>? = when (result) {
                    is Uri -> arrayOf(result)
                    is List<*> -> result.filterIsInstance<Uri>().toTypedArray().takeIf { it.isNotEmpty() }
                    else -> null
                }
                // The page's callback takes one answer: null when nothing was picked.
                val callback = activity.fileChooserCallback
                activity.fileChooserCallback = null
                callback?.onReceiveValue(uris)
            }
        }
    }
}
