/*
 * Shows find-in-page progress as a one-based "current/total" label in the activity's find bar.
 */
package unnamed

import android.webkit.WebView
import com.renviro.app.MainActivity

/** Shows "current/total" of find-in-page matches in the find bar. */
class FindResultListener(private val activity: MainActivity) : WebView.FindListener {
    override fun onFindResultReceived(activeMatchOrdinal: Int, numberOfMatches: Int, isDoneCounting: Boolean) {
        // Ordinal 2 of 5 matches shows "3/5"; no matches gives "0/0".
        val current = if (numberOfMatches == 0) 0 else activeMatchOrdinal + 1
        activity.binding.findResultCount.text = "$current/$numberOfMatches"
    }
}
