package unnamed

import android.widget.GridLayout
import android.widget.LinearLayout

/** Hand-written binding of activity_main's browser_menu_overlay: the menu grid with its close and exit rows. */
class MenuOverlayBinding(
    @JvmField val root: LinearLayout, // browser_menu_overlay
    @JvmField val grid: GridLayout, // browser_menu_grid
    @JvmField val closeButton: LinearLayout, // button_browser_menu_close
    @JvmField val exitButton: LinearLayout, // button_browser_menu_exit
)
