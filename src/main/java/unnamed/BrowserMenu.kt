package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renviro.app.MainActivity
import com.renviro.browser.R

/**
 * The browser menu: the grid of [NavigationEvent] items in the menu overlay of activity_main, with
 * its close and exit rows. A tap runs the item through [onAction] (MenuActionHandler kind 6), a long
 * press through [onSecondaryAction] (kind 7).
 */
class BrowserMenu(
    @JvmField val binding: MainBinding,
    @JvmField val onAction: (Any?) -> Any?,
    @JvmField val onSecondaryAction: (Any?) -> Any?,
) {
    /** The handler the exit row sends [NavigationEvent.EXIT] to. */
    @JvmField val callback: (Any?) -> Any? = onAction

    private val overlay = binding.browserMenuOverlay
    private val itemViews = LinkedHashMap<NavigationEvent, View>()

    init {
        overlay.closeButton.setOnClickListener(CloseClickListener(this, 0))
        overlay.exitButton.setOnClickListener(CloseClickListener(this, 1))
    }

    /** Fills the grid with [items], in order. */
    fun setItems(items: List<NavigationEvent>) {
        val grid = overlay.grid
        grid.removeAllViews()
        itemViews.clear()
        val inflater = LayoutInflater.from(grid.context)
        for (event in items) {
            val view = inflater.inflate(R.layout.item_menu_action, grid, false)
            view.findViewById<ImageView>(R.id.menu_action_icon).setImageResource(event.iconRes)
            view.findViewById<TextView>(R.id.menu_action_label).setText(event.labelRes)
            view.setOnClickListener {
                // Toggle entries keep the menu open; everything else closes it first.
                if (event != NavigationEvent.NIGHT && event != NavigationEvent.DESKTOP &&
                    event != NavigationEvent.IMAGES && event != NavigationEvent.ADBLOCK &&
                    event != NavigationEvent.JAVASCRIPT
                ) {
                    dismiss()
                }
                onAction(event)
            }
            view.setOnLongClickListener {
                onSecondaryAction(event)
                true
            }
            grid.addView(view)
            itemViews[event] = view
        }
    }

    /** The item view of [event], or null when the item is hidden. */
    fun getItemView(event: NavigationEvent): View? = itemViews[event]

    /** Shows the label (and the activated state) that matches [on]. */
    fun setToggle(event: NavigationEvent, on: Boolean, onLabel: Int, offLabel: Int) {
        val view = itemViews[event] ?: return
        view.findViewById<TextView>(R.id.menu_action_label).setText(if (on) onLabel else offLabel)
        view.isActivated = on
    }

    /**
     * The translate item names the target language, or reads "translating…" / "show original"
     * (TranslateMenuItemUpdater).
     */
    suspend fun updateTranslationState(isTranslated: Boolean, isBusy: Boolean) {
        TranslateMenuItemUpdater(binding.root.context as MainActivity, isTranslated, isBusy).update()
    }

    fun show() {
        overlay.root.visibility = View.VISIBLE
        binding.tabSheetScrim.visibility = View.VISIBLE
    }

    fun isShowing(): Boolean = overlay.root.visibility == View.VISIBLE

    fun dismiss() {
        overlay.root.visibility = View.GONE
        binding.tabSheetScrim.visibility = View.GONE
    }
}
