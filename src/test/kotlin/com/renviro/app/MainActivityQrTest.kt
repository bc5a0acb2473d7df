/*
 * Robolectric tests of the QR path from the home page. cameraSees writes a QR image to a temporary
 * PNG and sets CameraFrames.imageFile to it. scan taps the home QR button, builds and runs the
 * QrScanActivity that was asked for, and hands its result back to MainActivity. Camera permission
 * is granted before each test, and the image file is cleared after it.
 */
package com.renviro.app

import android.Manifest
import android.content.Intent
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.renviro.app.ui.QrScanActivity
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.CameraFrames

/** The home page's QR button scans a code and MainActivity opens or searches what it holds. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityQrTest {
    @Before
    fun setUp() {
        freshAppDatabase()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun noImage() {
        // Cleared so a later test does not see the code this test set up.
        CameraFrames.imageFile = null
    }

    private fun launch(): MainActivity = launchMain().get()

    /** The camera sees a QR code holding [text]. */
    private fun cameraSees(text: String) {
        val img = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        // Dark modules become black (0) and light ones white, giving a plain 300 by 300
        // black-on-white code.
        for (x in 0 until 300) for (y in 0 until 300) img.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        // deleteOnExit removes the frame file when the JVM ends.
        CameraFrames.imageFile = File.createTempFile("frame", ".png").apply { deleteOnExit(); ImageIO.write(img, "png", this) }
    }

    /** Taps the home QR button, lets the scan screen read the camera, and hands its result back. */
    private fun MainActivity.scan(close: Boolean = false) {
        binding.buttonHomeQr.performClick()
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(QrScanActivity::class.java.name, request.intent.component?.className)
        val scanner = Robolectric.buildActivity(QrScanActivity::class.java, request.intent).setup()
        // Closed at once, the screen goes away before the camera's first frame.
        if (close) scanner.get().findViewById<android.view.View>(com.renviro.browser.R.id.button_qr_close).performClick()
        // Two seconds of looper time lets the scan screen read the camera frame and set its
        // result.
        if (!close) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val result = shadowOf(scanner.get())
        scanner.pause().stop().destroy()
        // The looper is idled again after destroy, so anything the scan screen posted while
        // closing runs before the result is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The scan screen's result code and data reach MainActivity as if the system had delivered
        // the result for the original request.
        shadowOf(this).receiveResult(request.intent, result.resultCode, result.resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aScannedUrlOpensAndScannedWordsAreSearched() {
        val a = launch()
        cameraSees("https://example.org/qr")
        a.scan()
        assertEquals("https://example.org/qr", a.loadedUrl())
        cameraSees("red apples")
        a.scan()
        // Text that is not a URL goes to the session's search engine. %s is replaced by the
        // percent-encoded words, so the space becomes %20.
        assertEquals(a.session.searchEngine.searchUrl.replace("%s", "red%20apples"), a.loadedUrl())
    }

    @Test
    fun closingTheScanChangesNothing() {
        val a = launch()
        cameraSees("https://example.org/qr")
        a.scan(close = true)
        // After a closed scan the home page is still showing and no tab has been added.
        assertTrue(a.homeShowing)
        assertEquals(1, a.session.tabs.size)
    }
}
