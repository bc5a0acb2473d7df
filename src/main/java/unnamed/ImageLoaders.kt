package unnamed

import android.content.Context

/** The app's image loader for a context (the one AppHelper.getComponent keeps). */
object ImageLoaders {
    @JvmStatic
    fun get(context: Context): ImageLoader = AppHelper.getComponent(context)
}
