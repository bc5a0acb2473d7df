package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object TabListViews {
    /** Lays the list out vertically, with its rows keeping their size while items change. */
    fun prepare(recycler: RecyclerView) {
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.setHasFixedSize(false)
        recycler.itemAnimator = null
    }
}
