/*
 * Checks two behaviours of LifecycleCallbacks. When an activity resumes, the DEFAULT instance
 * clears EchDaemonService.failureCount and asks to start EchDaemonService. The instance built with
 * 1 removes the content view's window-insets listener when the activity starts and writes
 * AdBlockStats.blockedCount to its preferences on pause. Each test unregisters its callbacks at
 * the end because they are registered on the shared test application.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.renviro.app.ech.EchDaemonService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LifecycleCallbacksTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aResumeResetsTheDaemonFailuresAndStartsTheDaemonService() {
        app.registerActivityLifecycleCallbacks(LifecycleCallbacks.DEFAULT)
        EchDaemonService.failureCount.set(3)
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(0, EchDaemonService.failureCount.get())
        // The started service is checked only after pending main-looper tasks have run.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(EchDaemonService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        app.unregisterActivityLifecycleCallbacks(LifecycleCallbacks.DEFAULT)
    }

    @Test
    fun kindOneDropsInsetsListenersOnStartAndSavesCountersOnPause() {
        val callbacks = LifecycleCallbacks(1)
        app.registerActivityLifecycleCallbacks(callbacks)
        val prefs = app.getSharedPreferences("adblock_stats", Context.MODE_PRIVATE)
        // Counters are saved to the preferences set here, under "blocked_count".
        AdBlockStats.prefs.set(prefs)
        AdBlockStats.blockedCount.set(7)
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val content = controller.get().findViewById<View>(android.R.id.content)
        content.setOnApplyWindowInsetsListener { _, insets -> insets }
        controller.start()
        assertNull(getInsetsListener(content))
        controller.resume().pause()
        assertEquals(7L, prefs.getLong("blocked_count", 0L))
        app.unregisterActivityLifecycleCallbacks(callbacks)
    }

    private fun getInsetsListener(view: View): Any? {
        // View keeps its listeners in the private mListenerInfo object, which is null until a
        // listener is set; reflection reads the insets listener from it.
        val info = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(view) ?: return null
        return info.javaClass.getDeclaredField("mOnApplyWindowInsetsListener").apply { isAccessible = true }.get(info)
    }
}
