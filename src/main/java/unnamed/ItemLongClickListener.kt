package unnamed

import android.view.View
import android.webkit.WebView
import com.renviro.app.MainActivity

/**
 * Long click on a tab's WebView: on a link or an image (the image's own address for an image
 * inside a link) with an http(s) address it shows the link menu, with "share image" for images;
 * elsewhere the WebView keeps its own handling (text selection). [coords] holds the last touch
 * position in the view, which TouchListener records.
 */
class ItemLongClickListener(
    private val webView: WebView,
    private val feedback: TouchFeedback,
    private val coords: FloatArray,
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // A long press outside the view (no touch recorded inside it) is not a link press.
        if (coords[0] < 0f || coords[1] < 0f) return false
        val hit = webView.hitTestResult
        val type = hit.type
        if (type != WebView.HitTestResult.SRC_ANCHOR_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE &&
            type != WebView.HitTestResult.IMAGE_TYPE) return false
        val url = MainActivity.normalizeHttpUrl(hit.extra) ?: return false
        feedback.showLinkMenu(webView, url, type != WebView.HitTestResult.SRC_ANCHOR_TYPE)
        return true
    }
}
