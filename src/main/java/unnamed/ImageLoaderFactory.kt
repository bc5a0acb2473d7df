package unnamed

import android.content.Context

/** Makes the app-wide ImageLoader that AppHelper.getComponent keeps. */
object ImageLoaderFactory {
    @JvmStatic
    fun create(context: Context): ImageLoader = ImageLoader(context.applicationContext)
}
