package unnamed

import android.view.KeyEvent
import android.widget.TextView
import com.renviro.app.MainActivity

/**
 * The keyboard's action key in MainActivity's fields: kind 0 submits the home search box as a URL
 * or a search, kind 1 moves to the next find-in-page match.
 */
class EditorActionListener(private val activity: MainActivity, private val kind: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // A key event other than the Enter press (e.g. its release) is left alone.
        if (event != null && (event.keyCode != KeyEvent.KEYCODE_ENTER || event.action != KeyEvent.ACTION_DOWN)) return false
        when (kind) {
            0 -> activity.onAddressEntered(view.text?.toString().orEmpty())
            else -> activity.getCurrentWebView()?.findNext(true)
        }
        return true
    }
}
