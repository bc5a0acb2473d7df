package unnamed

import android.view.View
import android.view.ViewGroup

/** View lookups of the hand-written view bindings: a view with an id below a root (the root itself excluded). */
object ViewLookup {
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val found = rootView.getChildAt(i).findViewById<View>(id)
            if (found != null) return found
        }
        return null
    }

    @JvmStatic
    fun findChild(rootView: View, id: Int): View? = findChildViewById(rootView, id)
}
