package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat

/** An ImageView that an [ImageRequest] loads into. */
class ViewTarget(@JvmField val view: ImageView)

/**
 * One image load for [ImageLoader.enqueue]: what to load ([data]: a Uri or an address), where to
 * show it, and the placeholder and error images (a drawable, else a resource; 0 or null for none).
 */
class ImageRequest(
    @JvmField val data: Any?,
    @JvmField val target: ViewTarget?,
    @JvmField val placeholderRes: Int?,
    @JvmField val placeholderDrawable: Drawable?,
    @JvmField val errorRes: Int?,
    @JvmField val errorDrawable: Drawable?,
) {
    fun placeholder(context: Context): Drawable? = placeholderDrawable ?: drawable(context, placeholderRes)

    fun error(context: Context): Drawable? = errorDrawable ?: drawable(context, errorRes)

    private fun drawable(context: Context, res: Int?): Drawable? =
        if (res == null || res == 0) null else ContextCompat.getDrawable(context, res)
}

/**
 * Builds an [ImageRequest] field by field. The overrides (lifecycle, size, scale) are kept for
 * callers that set them; this loader decodes at the image's own size and needs none.
 */
class RequestBuilder(@JvmField val context: Context) {
    @JvmField var data: Any? = null
    @JvmField var target: ViewTarget? = null
    @JvmField var lifecycleOverride: Any? = null
    @JvmField var sizeOverride: Any? = null
    @JvmField var scaleOverride: Any? = null
    @JvmField var placeholderRes: Int? = null
    @JvmField var placeholderDrawable: Drawable? = null
    @JvmField var errorRes: Int? = null
    @JvmField var errorDrawable: Drawable? = null

    fun resetOverrides() {
        lifecycleOverride = null
        sizeOverride = null
        scaleOverride = null
    }

    fun build() = ImageRequest(data, target, placeholderRes, placeholderDrawable, errorRes, errorDrawable)
}
