package unnamed

import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

/** The novel search box's past queries, shown in a list under the box; a pick goes to [onPick]. */
class SearchHistory(val popup: ListPopupWindow, private val onPick: (String) -> Unit) {
    fun show(queries: List<String>) {
        if (queries.isEmpty()) return hide()
        popup.setAdapter(ArrayAdapter(popup.anchorView!!.context, android.R.layout.simple_list_item_1, queries))
        popup.setOnItemClickListener { _, _, position, _ -> onPick(queries[position]) }
        popup.show()
    }

    fun hide() = popup.dismiss()
}
