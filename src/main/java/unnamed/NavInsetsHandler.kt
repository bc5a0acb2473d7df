package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Keeps the tab sheet (kind 0) and its scrim (kind 1) above the bottom navigation: their bottom
 * margin is the nav height plus the system navigation bar.
 */
class NavInsetsHandler(
    private val activity: Activity,
    private val navBarHeight: Int,
    private val kind: Int,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bottom = navBarHeight + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        val params = v.layoutParams as? ViewGroup.MarginLayoutParams ?: return insets
        if (params.bottomMargin != bottom) {
            params.bottomMargin = bottom
            v.layoutParams = params
        }
        return insets
    }
}
