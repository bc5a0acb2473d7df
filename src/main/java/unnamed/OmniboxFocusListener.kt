package unnamed

import android.view.View
import android.widget.EditText
import com.renviro.app.MainActivity

/** The address bar's focus: gaining it shows suggestions for its text, losing it clears them. */
class OmniboxFocusListener(private val input: EditText, private val activity: MainActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) activity.updateOmniboxSuggestions(input.text?.toString().orEmpty())
        else activity.clearSuggestions()
    }
}
