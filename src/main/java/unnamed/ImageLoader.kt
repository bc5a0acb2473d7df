package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.LruCache
import android.widget.ImageView
import com.renviro.browser.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's image loader (the one AppHelper.getComponent hands out) for playlist covers and
 * favicons: http(s) addresses are fetched over the network, content: and file: URIs and plain paths
 * are read, data:image URIs are decoded in place. Decoding runs off the main thread, results stay in
 * a memory cache, and a view shows a result only while it still asks for that address (a recycled
 * row may have asked for another one meanwhile).
 */
class ImageLoader(val context: Context) {

    /** Decoded images by address; created on first use. */
    val memoryCacheLazy: Lazy<LruCache<String, Bitmap>> = lazy { LruCache<String, Bitmap>(64) }

    private val executor: ExecutorService = Executors.newFixedThreadPool(2)

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Shows the image at [data] in [view]: at once when cached, else after it is loaded. A null or
     * unloadable address leaves the view empty.
     */
    fun enqueue(view: ImageView, data: String?) = show(view, data, null, null)

    /**
     * Runs [request]: its image into its view target, its placeholder meanwhile and its error image
     * when the image can't be loaded.
     */
    fun enqueue(request: ImageRequest) {
        val target = request.target ?: return
        show(target.view, request.data?.toString(), request.placeholder(context), request.error(context))
    }

    private fun show(view: ImageView, data: String?, placeholder: Drawable?, error: Drawable?) {
        view.setTag(R.id.image_loader_request, data)
        val cached = data?.let { memoryCacheLazy.value.get(it) }
        if (cached != null) {
            view.setImageBitmap(cached)
            return
        }
        view.setImageDrawable(if (data == null) error ?: placeholder else placeholder)
        if (data == null) return
        executor.execute {
            val bitmap = try {
                execute(data)
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) memoryCacheLazy.value.put(data, bitmap)
            mainHandler.post {
                if (view.getTag(R.id.image_loader_request) != data) return@post
                if (bitmap != null) view.setImageBitmap(bitmap) else if (error != null) view.setImageDrawable(error)
            }
        }
    }

    /** Loads and decodes the image at [data] in the calling thread; null when it is no image. */
    fun execute(data: String): Bitmap? {
        val lower = data.lowercase()
        return when {
            lower.startsWith("data:image") -> {
                val comma = data.indexOf(',')
                if (comma < 0) return null
                val bytes = if (data.substring(0, comma).endsWith(";base64", ignoreCase = true)) {
                    Base64.decode(data.substring(comma + 1), Base64.DEFAULT)
                } else {
                    Uri.decode(data.substring(comma + 1)).toByteArray()
                }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
            lower.startsWith("http://") || lower.startsWith("https://") -> {
                val connection = URL(data).openConnection() as HttpURLConnection
                connection.connectTimeout = 10_000
                connection.readTimeout = 15_000
                try {
                    if (connection.responseCode !in 200..299) null
                    else connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
            }
            lower.startsWith("content:") || lower.startsWith("android.resource:") ->
                context.contentResolver.openInputStream(Uri.parse(data))?.use { BitmapFactory.decodeStream(it) }
            lower.startsWith("file:") -> Uri.parse(data).path?.let { BitmapFactory.decodeFile(it) }
            else -> if (File(data).isFile) BitmapFactory.decodeFile(data) else null
        }
    }

    companion object {
        /** Loads [data] into [view] through the app's loader. */
        @JvmStatic
        fun load(view: ImageView, data: String?) {
            AppHelper.getComponent(view.context).enqueue(view, data)
        }
    }
}
