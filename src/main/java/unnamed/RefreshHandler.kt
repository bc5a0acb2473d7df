package unnamed

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renviro.app.MainActivity

/**
 * MainActivity's pull-to-refresh: kind 4 reloads the page on a pull, kind 5 lets the pull start
 * only while the page is scrolled to its top.
 */
class RefreshHandler(private val activity: MainActivity, private val kind: Int) :
    SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback {

    override fun onRefresh() {
        if (kind != 4) return
        activity.refreshIfNeeded(true)
        activity.binding.swipeRefresh.isRefreshing = false
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        if (kind != 5) return false
        return activity.getCurrentWebView()?.canScrollVertically(-1) ?: false
    }
}
