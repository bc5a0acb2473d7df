package unnamed

import androidx.activity.OnBackPressedCallback
import com.renviro.app.MainActivity

/**
 * The system back of a screen, registered with its OnBackPressedDispatcher; [kind] names the
 * screen's chain. Kind 2 is MainActivity's: leave the fullscreen video, leave the home grid's edit
 * mode, close the tab sheet, close the menu, collapse the home omnibox, stop editing the address,
 * go back in the page, and last the page gives way to home and home closes the app.
 */
class NavigationTarget(@JvmField val host: Any, @JvmField val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (kind != 2) return
        val activity = host as MainActivity
        if (activity.customView != null) {
            activity.hideCustomView()
            return
        }
        val adapter = activity.adapter
        if (adapter != null && adapter.compact) {
            activity.flushPendingSession()
            return
        }
        val binding = activity.binding
        if (binding.tabBottomSheet.visibility == android.view.View.VISIBLE) {
            activity.hideToolbar()
            return
        }
        if (activity.browserMenu.isShowing()) {
            activity.browserMenu.dismiss()
            return
        }
        if (activity.inputBlocked) {
            MainActivity.applyFullscreenFlag(activity, 3)
            return
        }
        if (activity.editingUrl) {
            activity.editingUrl = false
            binding.urlInput.clearFocus()
            activity.hideKeyboard()
            activity.refreshUrlDisplay()
            return
        }
        val webView = activity.getCurrentWebView()
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return
        }
        activity.handleNoHistory()
    }
}
