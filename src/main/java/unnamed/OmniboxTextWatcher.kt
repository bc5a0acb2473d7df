package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.renviro.app.MainActivity

/** Typing in the focused address bar refreshes the suggestions for the new text. */
class OmniboxTextWatcher(private val input: EditText, private val activity: MainActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (input.hasFocus()) activity.updateOmniboxSuggestions(s?.toString().orEmpty())
    }
}
