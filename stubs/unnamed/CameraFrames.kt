// STAND-IN for the device camera: frames come from an image file; see below.
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.io.File

/**
 * STAND-IN FOR THE DEVICE CAMERA. There is no camera here, so QrScanActivity's preview and frame
 * analysis are fed from an image file: the one a run or test puts in [imageFile], else the path in
 * the system property `renviro.camera.image`. The image is shown as the preview and handed to the
 * analyzer as a frame every [FRAME_INTERVAL_MS] until the camera is closed. The torch is only a
 * flag.
 */
class CameraFrames private constructor(
    private val preview: ImageView,
    private val analyzer: (Bitmap) -> Unit,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var frame: Bitmap? = null
    private var open = true

    /** Whether the torch is on. */
    var torchEnabled = false
        private set

    private val tick = object : Runnable {
        override fun run() {
            if (!open) return
            frame?.let(analyzer)
            if (open) handler.postDelayed(this, FRAME_INTERVAL_MS)
        }
    }

    fun enableTorch(on: Boolean) {
        torchEnabled = on
    }

    fun close() {
        open = false
        handler.removeCallbacks(tick)
    }

    companion object {
        const val FRAME_INTERVAL_MS = 300L

        /** The image the camera "sees"; set by a run or test. */
        @JvmField
        var imageFile: File? = null

        /** Opens the camera: the preview shows the image and frames start flowing to [analyzer]. */
        @JvmStatic
        fun open(preview: ImageView, analyzer: (Bitmap) -> Unit): CameraFrames {
            val camera = CameraFrames(preview, analyzer)
            val file = imageFile ?: System.getProperty("renviro.camera.image")?.let(::File)
            camera.frame = file?.takeIf { it.isFile }?.let { val bytes = it.readBytes(); BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
            camera.frame?.let(preview::setImageBitmap)
            camera.handler.postDelayed(camera.tick, FRAME_INTERVAL_MS)
            return camera
        }
    }
}
