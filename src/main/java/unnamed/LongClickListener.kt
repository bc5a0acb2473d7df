package unnamed

import android.view.View
import android.widget.Toast
import com.renviro.app.MainActivity

/**
 * Long press on a button of MainActivity's bottom bar (kind 0 back, 1 forward, 2 home, 3 tabs,
 * 4 menu): the icon-only button says what it does, its description shown as a short toast.
 */
class LongClickListener(private val activity: MainActivity, private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val label = v.contentDescription
        if (label.isNullOrBlank()) return false
        Toast.makeText(activity, label, Toast.LENGTH_SHORT).show()
        return true
    }
}
