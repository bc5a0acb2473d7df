package unnamed

import android.widget.ImageView

/** A song's artwork into an image view through the app's image loader; null leaves the view empty. */
object ArtworkLoader {
    @JvmStatic
    fun load(view: ImageView, artwork: String?) = ImageLoaders.get(view.context).enqueue(view, artwork)
}
