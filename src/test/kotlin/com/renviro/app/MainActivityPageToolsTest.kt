/*
 * Exercises MainActivity's page tools under Robolectric: find in page, page and video full screen,
 * share, copy, link and image long-press menus, the site settings sheet, WebView camera requests
 * and night mode. FindingWebView records find calls and keeps its listener, so a test can report
 * matches itself. PageRequest records what the activity grants. A local HttpServer serves the
 * image for the share test. Before each test the database, permission cache and settings are
 * reset; after it the activities are destroyed and the default night mode goes back to
 * follow-system.
 */
package com.renviro.app

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import com.renviro.browser.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import unnamed.DarkMode
import unnamed.NavigationEvent
import unnamed.PermissionState
import unnamed.SettingsRepository
import unnamed.SitePermission
import unnamed.SitePermissionStore
import unnamed.SiteSettingsStore

/** Page tools through MainActivity: find, full screen, video, share/copy, link long-press, permissions, night mode. */
@RunWith(RobolectricTestRunner::class)
class MainActivityPageToolsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    /** The tabs database, the permission cache and the settings DataStore are process-wide. */
    @Before
    fun freshState() {
        freshAppDatabase()
        // Cleared so that a permission remembered in one test is not read by the next.
        SitePermissionStore.cache = null
        freshSettingsDataStore()
    }

    @After
    fun finish() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        forgetOpenActivities()
        // The night-mode test sets the process-wide default to yes, so it is put back for the
        // tests that follow.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun launch(): MainActivity = launchMain().also { controllers.add(it) }.get()

    /** The page's search as the WebView engine would run it (Robolectric's WebView finds nothing). */
    class FindingWebView(context: Context) : WebView(context) {
        // Records each find call in order, so a test can compare the exact sequence.
        val calls = ArrayList<String>()
        var listener: FindListener? = null
        // Keeps the listener instead of passing it on, so the test can deliver match counts
        // itself.
        override fun setFindListener(listener: FindListener?) { this.listener = listener }
        override fun findAllAsync(find: String) { calls += "find:$find" }
        override fun findNext(forward: Boolean) { calls += "next:$forward" }
        override fun clearMatches() { calls += "clear" }
    }

    @Test
    fun findInPageSearchesAsYouTypeStepsThroughTheMatchesAndCloses() {
        val a = launch()
        a.openPage("https://example.com/a")
        val page = FindingWebView(a)
        // Replacing the map entry for the current tab sends the activity's find calls to this
        // view.
        a.webViews[a.session.currentTab().id] = page
        a.menu(NavigationEvent.FIND_IN_PAGE)
        assertEquals(View.VISIBLE, a.binding.findBar.visibility)

        a.binding.findInput.setText("cat")
        // Active ordinal 1 of 3 matches, done; the ordinal counts from zero, so the bar shows 1 +
        // 1 = 2 of 3.
        page.listener!!.onFindResultReceived(1, 3, true)
        assertEquals("2/3", a.binding.findResultCount.text.toString())
        a.binding.buttonFindNext.performClick()
        a.binding.buttonFindPrev.performClick()
        a.binding.buttonFindClose.performClick()
        // Typing searches at once, and next and previous step forward and back. Closing first
        // searches for empty text, then clears the matches.
        assertEquals(listOf("find:cat", "next:true", "next:false", "find:", "clear"), page.calls)
        assertEquals(View.GONE, a.binding.findBar.visibility)
    }

    @Test
    fun fullScreenHidesTheBarsOfAPageUntilItsExitButton() {
        val a = launch()
        // With no page open, the item only shows the need-page toast.
        a.menu(NavigationEvent.FULLSCREEN)
        assertEquals(a.getString(R.string.fullscreen_need_page), toast())
        a.openPage("https://example.com/a")
        a.menu(NavigationEvent.FULLSCREEN)
        assertEquals(View.GONE, a.binding.toolbar.visibility)
        assertEquals(View.GONE, a.binding.bottomBar.visibility)
        val systemBars = WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
        // requestedVisibleTypes is a bit mask: 0 in the status and navigation bits means both bars
        // were asked to hide. After exit, both bits must be set again.
        assertEquals(0, a.window.insetsController!!.requestedVisibleTypes and systemBars)
        a.binding.buttonExitPageFullscreen.performClick()
        assertEquals(View.VISIBLE, a.binding.toolbar.visibility)
        assertEquals(View.VISIBLE, a.binding.bottomBar.visibility)
        assertEquals(View.GONE, a.binding.buttonExitPageFullscreen.visibility)
        assertEquals(systemBars, a.window.insetsController!!.requestedVisibleTypes and systemBars)
    }

    @Test
    fun aFullScreenVideoTurnsToLandscapeAndBackLeavesItOnThePage() {
        val a = launch()
        a.openPage("https://example.com/video")
        val before = a.requestedOrientation
        var hidden = false
        val chrome = shadowOf(a.getCurrentWebView()!!).webChromeClient
        // Hands the page's WebChromeClient a custom view; the callback sets hidden when the
        // activity ends that view.
        chrome.onShowCustomView(View(a), WebChromeClient.CustomViewCallback { hidden = true })
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.requestedOrientation)
        // Back closes the video first: the callback runs, the container hides and the earlier
        // orientation returns. The page stays instead of the home screen.
        a.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(hidden)
        assertNull(a.customView)
        assertEquals(View.GONE, a.binding.videoContainer.visibility)
        assertEquals(before, a.requestedOrientation)
        assertFalse(a.homeShowing)
    }

    @Test
    fun shareAndCopyTakeThePageAndNeedOne() {
        val a = launch()
        // With no page open, share and print each refuse with their own toast.
        a.menu(NavigationEvent.SHARE)
        assertEquals(a.getString(R.string.share_invalid_url), toast())
        a.menu(NavigationEvent.PRINT)
        assertEquals(a.getString(R.string.menu_grid_print_need_page), toast())

        a.openPage("https://example.com/a")
        a.menu(NavigationEvent.SHARE)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://example.com/a", send.getStringExtra(Intent.EXTRA_TEXT))
        // Copy link puts the page URL as the first item of the primary clip.
        a.menu(NavigationEvent.COPY_LINK)
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://example.com/a", clip.getItemAt(0).text.toString())
    }

    @Test
    fun longPressOnALinkOpensItInABackgroundOrNewTabOrCopiesIt() {
        val a = launch()
        a.openPage("https://example.com/a")
        val first = a.session.currentTab()
        fun longPress(choice: Int) {
            val view = a.getCurrentWebView()!!
            // Each press sets the hit result to a link, sends a touch-down and fires the
            // long-click listener, which must return true. It then picks the menu entry at
            // position choice.
            shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/linked"))
            val now = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            assertTrue(shadowOf(view).onLongClickListener.onLongClick(view))
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, choice, choice.toLong())
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Position 1 opens the link in the background, making a second tab while first stays
        // current. Position 0 opens a third tab and selects it, and position 2 copies the link.
        longPress(1)
        assertEquals(2, a.session.tabs.size)
        assertEquals(first.id, a.session.currentTab().id)
        longPress(0)
        assertEquals(3, a.session.tabs.size)
        assertEquals("https://example.com/linked", a.session.currentTab().url)
        longPress(2)
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://example.com/linked", clip.getItemAt(0).text.toString())
    }

    @Test
    fun longPressOnAnImageSharesItThroughTheFileProviderOrSaysWhyNot() {
        // The body served as the image; the shared file below must match it byte for byte.
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                if (ex.requestURI.path == "/cat.png") {
                    ex.responseHeaders.add("Content-Type", "image/png")
                    ex.sendResponseHeaders(200, png.size.toLong())
                    ex.responseBody.use { it.write(png) }
                } else {
                    // Any path but /cat.png gets a 404; length -1 sends it with no body.
                    ex.sendResponseHeaders(404, -1)
                    ex.close()
                }
            }
            start()
        }
        try {
            val a = launch()
            a.openPage("https://example.com/a")
            // Long-presses an image hit and clicks position 3 of the menu that opens.
            fun share(image: String) {
                val view = a.getCurrentWebView()!!
                shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image))
                assertTrue(shadowOf(view).onLongClickListener.onLongClick(view))
                (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3L)
            }
            val base = "http://127.0.0.1:${server.address.port}"
            share("$base/cat.png")
            var chooser: Intent? = null
            // nextStartedActivity removes each intent it returns, so the chooser once seen is kept
            // through ?: chooser. check ends the wait at once, naming the toast, if a toast
            // appears instead.
            waitFor {
                chooser = shadowOf(a).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } ?: chooser
                check(toast() == null) { "toast: ${toast()}" }
                chooser != null
            }
            val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("image/png", send.type)
            val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The stream URI uses the app's FileProvider authority, and reading it back gives the
            // served bytes.
            assertEquals("com.renviro.browser.fileProvider", uri.authority)
            assertArrayEquals(png, a.contentResolver.openInputStream(uri)!!.use { it.readBytes() })

            share("$base/missing.png")
            // A 404 from the server is reported as the toast text HTTP 404.
            waitFor { toast() == "HTTP 404" }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun theSiteSheetsSwitchesAreStoredForTheSiteAndReachTheOpenPage() {
        val a = launch()
        a.openPage("https://example.com/a")
        a.showSiteSettingsSheet()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // Setting isChecked fires each switch's listener; idling the looper lets the store and the
        // open WebView take the new values.
        sheet.findViewById<SwitchMaterial>(R.id.switch_site_js)!!.isChecked = false
        sheet.findViewById<SwitchMaterial>(R.id.switch_site_images)!!.isChecked = false
        sheet.findViewById<SwitchMaterial>(R.id.switch_site_desktop)!!.isChecked = true
        shadowOf(Looper.getMainLooper()).idle()
        val stored = SiteSettingsStore.get(a, "example.com")!!
        assertEquals(listOf(false, false, true), listOf(stored.javaScriptEnabled, stored.loadImages, stored.desktopMode))
        val settings = a.getCurrentWebView()!!.settings
        assertFalse(settings.javaScriptEnabled)
        assertFalse(settings.loadsImagesAutomatically)
        // Desktop mode shows in the user agent through a Windows desktop token.
        assertTrue(settings.userAgentString.contains("Windows NT 10.0"))
        // Another site keeps the global settings.
        assertTrue(a.resolveSiteSettings("https://other.test/").javaScriptEnabled)
    }

    /** A page's camera request as the WebView hands it over. */
    class PageRequest(private val origin: String, private vararg val resources: String) : PermissionRequest() {
        var granted: Array<String>? = null
        /**
         * The origin is parsed from the constructor string, and getResources returns a copy of the
         * vararg array.
         */
        override fun getOrigin(): Uri = Uri.parse(origin)
        override fun getResources(): Array<String> = arrayOf(*resources)
        /**
         * grant records the resources so the test can check what the activity passed on; deny does
         * nothing.
         */
        override fun grant(resources: Array<String>) { granted = resources }
        override fun deny() {}
    }

    @Test
    fun aPagesCameraRequestIsAskedOfAndroidThroughTheActivityAndRememberedForItsOrigin() {
        val a = launch()
        a.openPage("https://cam.example/room")
        // Android runs one permission request at a time: start-up's notification prompt was answered.
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false)
        val request = PageRequest("https://cam.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        shadowOf(a.getCurrentWebView()!!).webChromeClient.onPermissionRequest(request)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(a).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked.requestedPermissions)

        shadowOf(a.application).grantPermissions(Manifest.permission.CAMERA)
        @Suppress("DEPRECATION")
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        shadowOf(Looper.getMainLooper()).idle()
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), request.granted)
        assertEquals(PermissionState.ALLOW, SitePermissionStore.instance.getPermission(a, "https://cam.example/", SitePermission.CAMERA))
    }

    @Test
    fun nightModeFromTheMenuIsStoredAndApplied() {
        val a = launch()
        // Kept in a local before the menu call, so the checks read the repository the activity
        // used.
        val repo = a.settingsRepo
        forgetOpenActivities()
        a.menu(NavigationEvent.NIGHT)
        // The menu sets the process-wide default to night. The stored dark mode is checked both
        // through the settings flow and through the raw dark_mode preference, which holds
        // DarkMode.ON.key.
        waitFor { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
        assertEquals(DarkMode.ON, runBlocking { repo.settings.first().darkMode })
        assertEquals(DarkMode.ON.key, repo.prefs.getString("dark_mode", null))
    }
}
