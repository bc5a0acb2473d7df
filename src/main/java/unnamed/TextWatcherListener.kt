package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.renviro.app.MainActivity

/**
 * Text changes of MainActivity's fields: kind 0 is the find-in-page query (the page highlights
 * every match), kind 1 the home search box (the suggestions follow it).
 */
class TextWatcherListener(private val activity: MainActivity, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString().orEmpty()
        when (kind) {
            0 -> activity.getCurrentWebView()?.findAllAsync(text)
            else -> activity.updateOmniboxSuggestions(text)
        }
    }
}
