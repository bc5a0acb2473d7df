package unnamed

import android.graphics.Bitmap

/** One row of the tab sheet: a tab's id, title, URL, position, whether it is current, and its thumbnail. */
data class TabListItem(
    val id: String,
    val title: String,
    val url: String,
    val index: Int,
    val active: Boolean,
    val thumbnail: Bitmap?,
)
