/*
 * Hands the address bar's text to the activity when the keyboard sends Go, Search or Done, or when
 * Enter is pressed down, and reports the action as handled.
 */
package unnamed

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.renviro.app.MainActivity

/** Go/Search/Done (or Enter) in the address bar submits its text as a URL or a search. */
class OmniboxEditorActionListener(private val input: EditText, private val activity: MainActivity) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Enter counts only on ACTION_DOWN, so the key's matching up event does not submit a
        // second time.
        val submit = actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH ||
            actionId == EditorInfo.IME_ACTION_DONE ||
            (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
        // Returning false leaves every other action to the view's own handling.
        if (!submit) return false
        activity.onAddressEntered(input.text?.toString().orEmpty())
        return true
    }
}
