package com.renviro.app

import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.TestEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.inject.Injector
import unnamed.AnalyticsManager2

/**
 * Robolectric as the host that Android is: it installs the content providers of the manifest when it
 * makes the application (Robolectric leaves that off unless asked), so the program's start-up
 * providers run as on a device.
 *
 * Each Robolectric test starts as a new process would: before its application is made, the
 * process-wide state that the manifest's start-up providers and BrowserApp leave (androidx.startup's
 * record of what ran, FileProvider's roots (each test has its own data folder), WorkManager's instance, its threads and its constraint trackers, the process lifecycle and its
 * observer from BrowserApp) is cleared, so the providers start them again for this test's
 * application. Registered in META-INF/services.
 */
class FreshProcess(private val injector: Injector) : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        (injector.getInstance(TestEnvironment::class.java) as AndroidTestEnvironment).setInstallContentProviders(true)

        field(AppInitializer::class.java, "sInstance").set(null, null)
        (field(FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).clear()

        WorkManagerImpl.getInstance()?.let { old ->
            (old.configuration.executor as? ExecutorService)?.shutdownNow()
            (old.configuration.taskExecutor as? ExecutorService)?.shutdownNow()
        }
        WorkManagerImpl.setDelegate(null)
        field(WorkManagerImpl::class.java, "sDefaultInstance").set(null, null)
        field(Trackers::class.java, "sInstance").set(null, null)

        (field(Class.forName("androidx.lifecycle.LifecycleDispatcher"), "sInitialized").get(null) as AtomicBoolean).set(false)
        val owner = ProcessLifecycleOwner.get()
        field(ProcessLifecycleOwner::class.java, "mStartedCounter").setInt(owner, 0)
        field(ProcessLifecycleOwner::class.java, "mResumedCounter").setInt(owner, 0)
        field(ProcessLifecycleOwner::class.java, "mPauseSent").setBoolean(owner, true)
        field(ProcessLifecycleOwner::class.java, "mStopSent").setBoolean(owner, true)
        field(ProcessLifecycleOwner::class.java, "mRegistry").set(owner, LifecycleRegistry(owner))
        AnalyticsManager2.initialized = false
        AnalyticsManager2.sessionState.reset()
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
}
