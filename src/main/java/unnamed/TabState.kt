package unnamed

import android.graphics.Bitmap

/**
 * One browser tab: its page and the flags the tab strip, the WebView cache and the saved tab list
 * read. [thumbnail] is the page icon shown in the address bar and used for launcher shortcuts.
 */
class TabState(
    @JvmField val id: String,
    @JvmField var url: String,
    @JvmField var title: String,
    @JvmField var incognito: Boolean = false,
    @JvmField var thumbnail: Bitmap? = null,
    @JvmField var pinned: Boolean = false,
) {
    /** The tab was opened by the age gate (saved as the tabs table's isAgeGateAd). */
    @JvmField var ageGated: Boolean = false

    /** Its WebView is kept when idle WebViews are evicted. */
    @JvmField var keepAlive: Boolean = false

    /** Its WebView has loaded a page. */
    @JvmField var loaded: Boolean = false

    /** Its WebView is attached to the page container. */
    @JvmField var attached: Boolean = false

    /** Hidden tabs are not reloaded or resumed. */
    @JvmField var hidden: Boolean = false

    val isVisible: Boolean
        get() = !hidden
}
