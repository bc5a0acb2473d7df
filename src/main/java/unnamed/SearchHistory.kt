package unnamed

import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

/** A search box's past queries (the novel's; the music screen's), shown in a list under the box; a pick goes to [onPick]. */
class SearchHistory(val popup: ListPopupWindow, private val onPick: (String) -> Unit) {
    fun show(queries: List<String>) {
        if (queries.isEmpty()) return hide()
        popup.setAdapter(ArrayAdapter(popup.anchorView!!.context, android.R.layout.simple_list_item_1, queries))
        popup.setOnItemClickListener { _, _, position, _ -> onPick(queries[position]) }
        popup.show()
    }

    fun hide() = popup.dismiss()

    /** The entries MusicStateCollector hands over; shown again by [notifyDataSetChanged] while the list is open. */
    @JvmField var historyItems: List<*> = emptyList<Any>()

    fun clear() = hide()

    fun notifyDataSetChanged() {
        if (popup.isShowing) show(historyItems.map { it.toString() })
    }
}
