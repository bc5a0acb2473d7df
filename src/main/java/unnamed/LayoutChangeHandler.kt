package unnamed

import android.view.View
import com.renviro.app.MainActivity

/**
 * Keeps MainActivity's tab sheet inside the room above the bottom navigation: when a layout makes
 * the sheet taller than its parent less [navBarHeight], its height is capped there.
 */
class LayoutChangeHandler(private val activity: MainActivity, private val navBarHeight: Int) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        val parentHeight = (v.parent as? View)?.height ?: return
        val room = parentHeight - navBarHeight
        if (room <= 0 || bottom - top <= room || activity.isFinishing) return
        val params = v.layoutParams ?: return
        if (params.height == room) return
        params.height = room
        // A new layout cannot be asked for inside this one, so it is posted.
        v.post { v.layoutParams = params }
    }
}
