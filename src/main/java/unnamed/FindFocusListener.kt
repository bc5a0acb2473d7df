package unnamed

import android.view.View
import com.renviro.app.MainActivity

/** The find-in-page field: losing the focus hides the keyboard (kind 3). */
class FindFocusListener(private val activity: MainActivity, private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (kind == 3 && !hasFocus) activity.hideKeyboard()
    }
}
