package unnamed

import android.content.Context

/** The app's site data, created lazily by BrowserApp for the application context. */
class SiteRepository(context: Context) {
    @JvmField
    val context: Context = context.applicationContext
}
