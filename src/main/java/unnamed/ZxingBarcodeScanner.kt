/*
 * Adapts ZXing's QR reader to ML Kit's BarcodeScanner interface, so code that holds a
 * BarcodeScanner gets QR results from plain bitmaps. Only the two bitmap entry points decode;
 * every other process overload returns a failed Task carrying UnsupportedOperationException.
 * decode copies the bitmap's pixels into a luminance source, binarizes it and hands the one ZXing
 * Result to a ResultSource, which ML Kit's Barcode reads its fields from. Results come back as
 * Tasks that are already complete, so decoding runs on the caller's thread and close has nothing
 * to release.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.media.Image
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.interfaces.Detector
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.nio.ByteBuffer

/**
 * ML Kit's BarcodeScanner, decoding QR codes with ZXing. ML Kit's own barcode model is native code
 * that doesn't load off a device, so the scan path hands its frames to this one instead.
 */
class ZxingBarcodeScanner : BarcodeScanner {

    /**
     * When the image holds no bitmap, the Task fails with IllegalArgumentException rather than the
     * UnsupportedOperationException that the other overloads use.
     */
    override fun process(image: InputImage): Task<List<Barcode>> {
        val bitmap = image.bitmapInternal
            ?: return Tasks.forException(IllegalArgumentException("only bitmap frames are decoded"))
        // decode runs here, on the calling thread; the returned Task is already complete.
        return Tasks.forResult(decode(bitmap))
    }

    /**
     * rotation is not applied, so the bitmap is decoded as it is stored.
     */
    override fun process(bitmap: Bitmap, rotation: Int): Task<List<Barcode>> = Tasks.forResult(decode(bitmap))

    override fun process(image: MlImage): Task<List<Barcode>> = unsupported()

    override fun process(image: Image, rotation: Int): Task<List<Barcode>> = unsupported()

    override fun process(image: Image, rotation: Int, matrix: Matrix): Task<List<Barcode>> = unsupported()

    override fun process(buffer: ByteBuffer, width: Int, height: Int, rotation: Int, format: Int): Task<List<Barcode>> = unsupported()

    override fun getDetectorType(): Int = Detector.TYPE_BARCODE_SCANNING

    override fun getOptionalFeatures(): Array<Feature> = emptyArray()

    /**
     * Nothing to release, because each decode call builds its own reader and buffers.
     */
    override fun close() {}

    private fun unsupported(): Task<List<Barcode>> =
        Tasks.forException(UnsupportedOperationException("only bitmap frames are decoded"))

    /** The codes in the frame, or an empty list when it holds none. */
    fun decode(bitmap: Bitmap): List<Barcode> {
        // One Int per pixel in ARGB, row after row; a 640x480 frame needs 307,200 entries.
        val pixels = IntArray(bitmap.width * bitmap.height)
        // The stride equals the width, so the rows are packed with no gap, which is the layout
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // TRY_HARDER makes ZXing spend more time looking for a code in each frame.
        val hints = mapOf(DecodeHintType.TRY_HARDER to true)
        return try {
            // QRCodeReader returns a single result, so the list never holds more than one Barcode.
            val result = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), hints)
            listOf(Barcode(ResultSource(result)))
        } catch (e: NotFoundException) {
            emptyList()
        } catch (e: com.google.zxing.ReaderException) {
            emptyList()
        }
    }

    /**
     * Structured payloads are not parsed, so every typed getter below returns null and callers see
     * only the raw text, the raw bytes and the geometry.
     */
    private class ResultSource(private val result: Result) : BarcodeSource {
        override fun getFormat(): Int =
            if (result.barcodeFormat == BarcodeFormat.QR_CODE) Barcode.FORMAT_QR_CODE else Barcode.FORMAT_UNKNOWN

        override fun getValueType(): Int {
            val text = result.text.trim()
            return if (text.startsWith("http://", true) || text.startsWith("https://", true)) Barcode.TYPE_URL else Barcode.TYPE_TEXT
        }

        override fun getBoundingBox(): Rect? {
            val points = cornerPoints ?: return null
            if (points.isEmpty()) return null
            // The smallest axis-aligned box around the points: (10,40), (90,40) and (10,120) give
            // Rect(10, 40, 90, 120).
            return Rect(points.minOf { it.x }, points.minOf { it.y }, points.maxOf { it.x }, points.maxOf { it.y })
        }

        /**
         * ZXing's float points are truncated toward zero, so 12.9 becomes 12.
         */
        override fun getCornerPoints(): Array<Point>? =
            result.resultPoints?.map { Point(it.x.toInt(), it.y.toInt()) }?.toTypedArray()

        /**
         * The raw and display values are the same decoded text.
         */
        override fun getRawValue(): String? = result.text
        override fun getDisplayValue(): String? = result.text
        override fun getRawBytes(): ByteArray? = result.rawBytes
        override fun getCalendarEvent(): Barcode.CalendarEvent? = null
        override fun getContactInfo(): Barcode.ContactInfo? = null
        override fun getDriverLicense(): Barcode.DriverLicense? = null
        override fun getEmail(): Barcode.Email? = null
        override fun getGeoPoint(): Barcode.GeoPoint? = null
        override fun getPhone(): Barcode.Phone? = null
        override fun getSms(): Barcode.Sms? = null
        override fun getUrl(): Barcode.UrlBookmark? = null
        override fun getWifi(): Barcode.WiFi? = null
    }
}
