/*
 * Builds each tab row in code and binds a TabListItem to it, while selection lives in
 * selectionMode and selectedIds, which the owner changes and then must rebind rows to show. Every
 * click handler reads the holder's position at click time rather than the bound position, so a row
 * that moved after binding still reports its current item, and clicks on a row with no position,
 * such as one being removed, are ignored.
 */
package unnamed

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The tab sheet's list. A tap switches to the tab ([onOpen], by position) or, in selection mode,
 * toggles it ([onSelect]); a long press selects it alone ([onLongPress]); the row's close button
 * closes it ([onClose]).
 */
class TabListAdapter(
    var items: List<TabListItem>,
    private val onOpen: (Int) -> Unit,
    private val onClose: (Int, TabListItem) -> Unit,
    private val onSelect: (TabListItem, Int) -> Unit,
    private val onLongPress: (TabListItem) -> Unit,
) : RecyclerView.Adapter<TabListAdapter.Holder>() {
    var selectionMode = false
    var selectedIds: Set<String> = emptySet()

    class Holder(
        val row: LinearLayout,
        val thumbnail: ImageView,
        val title: TextView,
        val url: TextView,
        val close: ImageButton,
    ) : RecyclerView.ViewHolder(row)

    /** Adds [id] to the selection, or removes it when it is already selected. */
    fun toggleSelected(id: String) {
        // Assigns a new set instead of changing the old one; rows show the change only after they
        // are rebound.
        selectedIds = if (id in selectedIds) selectedIds - id else selectedIds + id
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val density = context.resources.displayMetrics.density
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // At density 2, pad is 24 px on the left and 12 px at top, right and bottom.
            val pad = (12 * density).toInt()
            setPadding(pad, pad / 2, pad / 2, pad / 2)
        }
        val thumbnail = ImageView(context)
        row.addView(thumbnail, LinearLayout.LayoutParams((40 * density).toInt(), (40 * density).toInt()))
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val title = TextView(context).apply { maxLines = 1 }
        val url = TextView(context).apply { maxLines = 1 }
        texts.addView(title)
        texts.addView(url)
        // Zero width with weight 1 lets the text column take the space left between the 40 dp
        // thumbnail and the 48 dp close button.
        row.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val close = ImageButton(context).apply { setImageResource(android.R.drawable.ic_menu_close_clear_cancel) }
        row.addView(close, LinearLayout.LayoutParams((48 * density).toInt(), (48 * density).toInt()))
        return Holder(row, thumbnail, title, url, close)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // A tab with a blank title shows its URL in the title line as well.
        holder.title.text = item.title.ifBlank { item.url }
        holder.title.setTypeface(null, if (item.active) Typeface.BOLD else Typeface.NORMAL)
        holder.url.text = item.url
        // Clearing the image keeps a recycled row from showing another tab's thumbnail.
        if (item.thumbnail != null) holder.thumbnail.setImageBitmap(item.thumbnail) else holder.thumbnail.setImageDrawable(null)
        // Outside selection mode no row shows as activated, whatever selectedIds still holds.
        holder.row.isActivated = selectionMode && item.id in selectedIds
        holder.close.visibility = if (selectionMode) View.GONE else View.VISIBLE
        holder.row.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            if (selectionMode) onSelect(items[pos], pos) else onOpen(pos)
        }
        holder.row.setOnLongClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onLongPress(items[pos])
            // Reports the press as consumed only when a position was found.
            pos != RecyclerView.NO_POSITION
        }
        holder.close.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onClose(pos, items[pos])
        }
    }
}
