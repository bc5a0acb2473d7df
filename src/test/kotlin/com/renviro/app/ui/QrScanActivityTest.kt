/*
 * Tests QrScanActivity by feeding it a camera frame read from a PNG file set in
 * CameraFrames.imageFile. A frame with a QR code finishes the screen with the decoded, trimmed
 * text, and a blank frame gives no result. When the camera permission is denied, the screen asks
 * for it and processes no frame. The torch and close buttons are checked as well. Every opened
 * controller is recorded so the After hook can pause, stop and destroy it and reset the frame
 * file, and frames are processed by idling the main looper for two seconds.
 */
package com.renviro.app.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.renviro.browser.R
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.CameraFrames

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrScanActivityTest {

    @Before
    fun grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * Holds every controller that open() creates, so clearCamera can tear each one down.
     */
    private val opened = ArrayList<org.robolectric.android.controller.ActivityController<QrScanActivity>>()

    @After
    fun clearCamera() {
        opened.forEach { it.pause().stop().destroy() }
        // Reset so the next test does not inherit this test's frame.
        CameraFrames.imageFile = null
    }

    private fun open(): QrScanActivity =
        Robolectric.buildActivity(QrScanActivity::class.java).also { opened.add(it) }.setup().get()

    /**
     * Builds a 300 by 300 white RGB image and turns black each pixel whose bit is set in the QR
     * matrix. A null text leaves the image blank. The temp file is deleted when the JVM exits.
     */
    private fun image(text: String?): File {
        val file = File.createTempFile("frame", ".png").apply { deleteOnExit() }
        val img = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 300) for (y in 0 until 300) img.setRGB(x, y, 0xFFFFFF)
        if (text != null) {
            // Encoding at 300 by 300 makes the matrix match the image pixel for pixel.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
            for (x in 0 until 300) for (y in 0 until 300) if (matrix[x, y]) img.setRGB(x, y, 0)
        }
        ImageIO.write(img, "png", file)
        return file
    }

    /**
     * Advances the main looper's clock by two seconds, running the frame work posted in that span.
     */
    private fun runFrames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun aFrameWithAQrCodeComesBackAsTheResult() {
        // The spaces around the url are trimmed away in the result checked below.
        CameraFrames.imageFile = image("  https://example.org/a?b=1 ")
        val activity = open()
        runFrames()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("https://example.org/a?b=1", shadowOf(activity).resultIntent.getStringExtra(QrScanActivity.EXTRA_RESULT))
    }

    @Test
    fun aFrameWithoutACodeGivesNoResult() {
        CameraFrames.imageFile = image(null)
        val activity = open()
        runFrames()
        assertFalse(activity.isFinishing)
        // handled stays false when no frame yields a code.
        assertFalse(activity.handled.get())
    }

    @Test
    fun withoutPermissionTheCameraIsAskedForAndNoFrameRuns() {
        // Overrides the grant from the @Before hook for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        CameraFrames.imageFile = image("https://example.org/")
        val activity = open()
        runFrames()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertFalse(activity.handled.get())
    }

    @Test
    fun torchTogglesAndCloseCancels() {
        CameraFrames.imageFile = image(null)
        val activity = open()
        val torch = activity.findViewById<TextView>(R.id.button_qr_torch)
        // The first click turns the torch on, so the label offers turning it off. The second click
        // reverses this.
        torch.performClick()
        assertEquals(activity.getString(R.string.qr_scan_torch_off), torch.text.toString())
        torch.performClick()
        assertEquals(activity.getString(R.string.qr_scan_torch_on), torch.text.toString())
        activity.findViewById<TextView>(R.id.button_qr_close).performClick()
        assertTrue(activity.isFinishing)
        // The close button finishes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
