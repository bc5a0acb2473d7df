/*
 * Checks how SitePermissionManager handles a page's camera or microphone request. The user is
 * asked in a dialog, and on allow the matching Android permissions are requested through the
 * lambda. The answer is stored in SitePermissionStore, and the page is granted only the resources
 * Android also allows. Requests that arrive while one is pending wait in the manager's queue. A
 * stored decision answers later requests without a dialog.
 */
package unnamed

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.webkit.PermissionRequest
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SitePermissionManagerTest {
    /** A page's camera request as the WebView hands it over. */
    class PageRequest(private val origin: String, private vararg val resources: String) : PermissionRequest() {
        /**
         * Stays null until grant is called. Together with denied it records how the manager
         * answered the page.
         */
        var granted: Array<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse(origin)
        override fun getResources(): Array<String> = arrayOf(*resources)
        override fun grant(resources: Array<String>) { granted = resources }
        override fun deny() { denied = true }
    }

    /**
     * Records each permission array the manager passes to its Android-request lambda.
     */
    private val asked = ArrayList<Array<String>>()
    private lateinit var activity: AppCompatActivity
    private lateinit var manager: SitePermissionManager

    @Before
    fun setUp() {
        // Dropping the store's in-memory cache means no decision kept from an earlier test is
        // reused.
        SitePermissionStore.cache = null
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        manager = SitePermissionManager(activity) { permissions: Array<String> -> asked.add(permissions) }
    }

    /**
     * Takes the latest dialog, requires it to be showing, clicks the button and idles the main
     * looper so work posted by the click runs.
     */
    private fun answerDialog(button: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun allowedCameraIsAskedFromAndroidRememberedAndGranted() {
        val page = PageRequest("https://cam.test:443", PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        manager.onMediaRequest(page)
        answerDialog(DialogInterface.BUTTON_POSITIVE)

        assertEquals(PermissionState.ALLOW, SitePermissionStore.instance.getPermission(activity, "https://cam.test/", SitePermission.CAMERA))
        assertEquals(PermissionState.ALLOW, SitePermissionStore.instance.getPermission(activity, "https://cam.test/", SitePermission.MICROPHONE))
        // One Android request asks for both permissions, camera first, in the order of the page's
        // resources.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.single())

        shadowOf(activity.application as Application).grantPermissions(Manifest.permission.CAMERA)
        // Android allows only the camera, so the page is granted video capture alone and the
        // pending request is cleared.
        manager.onAndroidPermissionsResult(mapOf(Manifest.permission.CAMERA to true, Manifest.permission.RECORD_AUDIO to false))
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), page.granted)
        assertNull(manager.pendingRequest)

        // The answer is remembered: the next request of the origin goes straight to the grant.
        val again = PageRequest("https://cam.test", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        manager.onMediaRequest(again)
        // A stored allow, with the camera permission already held, grants the new request
        // directly.
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), again.granted)
    }

    @Test
    fun deniedOnTheDialogOrByAndroidDeniesThePage() {
        val page = PageRequest("https://deny.test", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        manager.onMediaRequest(page)
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(page.denied)
        // Refusing in the dialog denies the page and asks Android for nothing.
        assertTrue(asked.isEmpty())
        assertEquals(PermissionState.DENY, SitePermissionStore.instance.getPermission(activity, "https://deny.test", SitePermission.CAMERA))

        // A stored deny answers at once, without a dialog.
        val again = PageRequest("https://deny.test", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        val dialogsBefore = ShadowDialog.getShownDialogs().size
        manager.onMediaRequest(again)
        assertTrue(again.denied)
        assertEquals(dialogsBefore, ShadowDialog.getShownDialogs().size)

        // Allowed by the user, refused by Android: the page is denied.
        val mic = PageRequest("https://mic.test", PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        manager.onMediaRequest(mic)
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        // The user allowed, but Android refused the microphone, so the page is denied and never
        // granted.
        manager.onAndroidPermissionsResult(mapOf(Manifest.permission.RECORD_AUDIO to false))
        assertTrue(mic.denied)
        assertNull(mic.granted)
    }

    @Test
    fun requestsWaitInTurnAndAPageWithoutMediaIsDenied() {
        val first = PageRequest("https://one.test", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        val second = PageRequest("https://two.test", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        manager.onMediaRequest(first)
        manager.onMediaRequest(second)
        // The second request waits in the queue while the first one's dialog is showing.
        assertEquals(1, manager.queue.size)
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(first.denied)
        assertEquals(0, manager.queue.size)
        // Answering the first request moves the second out of the queue to become the pending one.
        assertEquals("https://two.test", manager.pendingRequest.origin)

        val midi = PageRequest("https://three.test", PermissionRequest.RESOURCE_MIDI_SYSEX)
        // cancelRequest denies the pending page.
        SitePermissionManager.cancelRequest(manager.pendingRequest)
        assertTrue(second.denied)
        // Clearing the pending slot lets the next request be handled at once instead of queued.
        manager.pendingRequest = null
        manager.onMediaRequest(midi)
        // A request for neither camera nor microphone is denied straight away.
        assertTrue(midi.denied)
    }
}
