package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import org.json.JSONArray

/**
 * A tab's WebView. Its text-selection toolbar carries a "Search" item that hands the selected text
 * to [onSelectionSearch] (the system web-search item is turned off in the settings).
 */
class BrowserWebView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    WebView(context, attrs, defStyleAttr) {

    var onSelectionSearch: ((String) -> Unit)? = null

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? =
        super.startActionMode(SelectionCallback(callback), type)

    override fun startActionModeForChild(originalView: View, callback: ActionMode.Callback, type: Int): ActionMode? =
        super.startActionModeForChild(originalView, SelectionCallback(callback), type)

    /** Reads the selected text of the page and searches it; a blank selection does nothing. */
    fun searchSelection() {
        evaluateJavascript("window.getSelection().toString()") { result ->
            // The result is the JSON encoding of the string.
            val text = runCatching { JSONArray("[$result]").optString(0) }.getOrNull()
            if (!text.isNullOrBlank()) onSelectionSearch?.invoke(text.trim())
        }
    }

    private inner class SelectionCallback(private val wrapped: ActionMode.Callback) : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val created = wrapped.onCreateActionMode(mode, menu)
            if (onSelectionSearch != null) {
                menu.add(Menu.NONE, SEARCH_ITEM_ID, Menu.NONE, android.R.string.search_go)
            }
            return created
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean =
            wrapped.onPrepareActionMode(mode, menu)

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.itemId != SEARCH_ITEM_ID) return wrapped.onActionItemClicked(mode, item)
            searchSelection()
            mode.finish()
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) = wrapped.onDestroyActionMode(mode)
    }

    private companion object {
        const val SEARCH_ITEM_ID = 0x5ea4c4
    }
}
