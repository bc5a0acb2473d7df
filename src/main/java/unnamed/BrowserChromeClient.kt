package unnamed

import android.content.ActivityNotFoundException
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import com.renviro.app.MainActivity

/**
 * The WebChromeClient of MainActivity's tabs: HTML5 fullscreen video (shown landscape in the
 * activity's video container), the page's load progress in the progress bar, a page's file
 * chooser (answered through the activity's document launchers), and a page's camera/microphone
 * and location requests (handed to the site-permission manager).
 */
class BrowserChromeClient(private val activity: MainActivity) : WebChromeClient() {

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        activity.showCustomView(view, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, callback)
    }

    override fun onHideCustomView() {
        activity.hideCustomView()
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // Only the page on screen drives the bar.
        if (activity.homeShowing || activity.getCurrentWebView() !== view) return
        val bar = activity.binding.progressBar
        bar.progress = newProgress
        bar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams,
    ): Boolean {
        // A chooser still open is answered with nothing before the new one takes its place.
        activity.fileChooserCallback?.onReceiveValue(null)
        activity.fileChooserCallback = filePathCallback
        val types = fileChooserParams.acceptTypes.orEmpty().map { it.trim() }.filter { it.isNotEmpty() }
        return try {
            @Suppress("UNCHECKED_CAST")
            if (types.size > 1) {
                (activity.documentLauncher as ActivityResultLauncher<Array<String>>).launch(types.toTypedArray())
            } else {
                (activity.pickerLauncher as ActivityResultLauncher<String>).launch(types.firstOrNull() ?: "*/*")
            }
            true
        } catch (e: ActivityNotFoundException) {
            activity.fileChooserCallback = null
            false
        }
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        val manager = activity.backHandler
        if (manager == null) request.deny() else manager.onMediaRequest(request)
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        val manager = activity.backHandler
        if (manager == null) callback.invoke(origin, false, false) else manager.onGeolocationRequest(origin, callback)
    }
}
