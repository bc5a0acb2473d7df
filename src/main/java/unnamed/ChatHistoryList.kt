/*
 * Builds and shows the AI chat history list. group filters conversations and interleaves
 * date-label strings with them into one flat list. HistoryAdapter renders that list, treating each
 * String as a header and anything else as a conversation row. HistoryActivityAction turns a row's
 * open or delete click into the matching ChatGptHistoryActivity call. A header is added whenever
 * the label differs from the previous kept item's label, so items must arrive ordered by day to
 * get one header per day.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.ui.ai.ChatGptHistoryActivity
import com.renviro.browser.R
import java.text.DateFormat
import java.util.Date

/** Groups the AI chat history for its list: the conversations whose search text holds the query, under a header for each day. */
object ChatGptHistoryMessageApplier {
    /**
     * With a non-empty query, searchText must return a String for each item, or the cast throws.
     * Example: three kept items updated on day A, day A and day B give [labelA, e1, e2, labelB,
     * e3]. The order A, B, A would repeat labelA.
     */
    fun group(items: List<ChatHistoryEntry>, query: String, searchText: (Any?) -> Any?): List<Any> {
        val rows = ArrayList<Any>()
        var day: String? = null
        for (item in items) {
            // An empty query keeps every item without calling searchText.
            if (query.isNotEmpty() && !(searchText(item) as String).contains(query, ignoreCase = true)) continue
            // Days are compared as formatted text in the default locale and time zone, so two
            // times share a header exactly when their MEDIUM date strings are equal.
            val label = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(item.updatedAt))
            if (label != day) {
                rows.add(label)
                day = label
            }
            rows.add(item)
        }
        return rows
    }
}

/** The AI chat history screen's row actions: kind 0 opens the conversation, 1 deletes it. */
class HistoryActivityAction(private val activity: ChatGptHistoryActivity, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(entry: Any?): Any? {
        // Any kind other than 0 deletes. The entry must be a ChatHistoryEntry.
        if (kind == 0) activity.open(entry as ChatHistoryEntry) else activity.delete(entry as ChatHistoryEntry)
        return Unit
    }
}

/** The AI chat history list: day headers (strings) and conversation rows (title, preview, delete). */
class HistoryAdapter(
    @JvmField val items: ArrayList<Any>,
    private val onOpen: (Any?) -> Any?,
    private val onDelete: (Any?) -> Any?,
    private val style: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * onCreateViewHolder and onBindViewHolder rely on this same String test to pick between header
     * and row.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is String) 0 else 1

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The header padding values are raw pixels, not dp.
        val view = if (viewType == 0) TextView(parent.context).apply { setPadding(24, 16, 24, 8) }
        else LayoutInflater.from(parent.context).inflate(R.layout.item_history_row, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item is String) {
            (holder.itemView as TextView).text = item
            return
        }
        val entry = item as ChatHistoryEntry
        holder.itemView.findViewById<TextView>(R.id.history_row_title).text = entry.title
        holder.itemView.findViewById<TextView>(R.id.history_row_subtitle).text = entry.preview
        // Both listeners are set again on every bind, so a recycled row always acts on the entry
        // it currently shows.
        holder.itemView.setOnClickListener { onOpen(entry) }
        holder.itemView.findViewById<View>(R.id.history_row_delete).setOnClickListener { onDelete(entry) }
    }
}
