/*
 * Records consented usage analytics for the app process. A singleton lifecycle observer opens a
 * session when the process reaches the foreground. When the process leaves it, the observer folds
 * the ad-block counters into the session, queues summary events and requests a WorkManager upload.
 * The code that starts, flushes or clears a session runs under one shared Mutex. Counters on the
 * shared SessionState are changed only inside synchronized(sessionState). Before session_start,
 * the start paths queue first_open and any version_upgrade, and PageTurnCounter feeds reader turns
 * into the same state for novel_session_summary.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.renviro.app.BrowserApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Of the lifecycle callbacks, only onStart and onStop do any work; the others are left empty.
 */
object AnalyticsManager2 : DefaultLifecycleObserver {

    /**
     * Shared session state; tickSession, updateSessionTimes, flushSession and PageTurnCounter all
     * lock on this object before changing its counters.
     */
    @JvmField
    val sessionState = SessionState()

    /**
     * Serializes startSession, flushSession, clearAnalyticsData and startAnalytics, so starting,
     * summarizing and clearing a session never interleave; trackEvent and tickSession do not take
     * it.
     */
    @JvmField
    val mutex = Mutex()

    /** Counts the novel reader's page and chapter turns for the session's novel_session_summary. */
    @JvmField
    val pageTurnCounter = PageTurnCounter(sessionState)

    @Volatile
    @JvmField
    var initialized = false

    override fun onCreate(owner: LifecycleOwner) { }

    override fun onStart(owner: LifecycleOwner) {
        // If BrowserApp.get() throws, the callback ends quietly and no session is started.
        val app = runCatching { BrowserApp.get() }.getOrNull() ?: return
        // The suspending work, including any wait on the mutex, is launched on appScope rather
        // than run inside the callback.
        app.appScope.launch { startSession(app) }
    }

    override fun onResume(owner: LifecycleOwner) { }

    override fun onPause(owner: LifecycleOwner) { }

    override fun onStop(owner: LifecycleOwner) {
        val app = runCatching { BrowserApp.get() }.getOrNull() ?: return
        // The flush runs in the same scope as startSession and takes the same mutex, so a start
        // and a stop are handled one after the other.
        app.appScope.launch { flushSession(app) }
    }

    override fun onDestroy(owner: LifecycleOwner) { }

    suspend fun startSession(app: BrowserApp) {
        mutex.withLock {
            val prefs = app.applicationContext.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE)
            // This return leaves startSession from inside withLock, and withLock still releases
            // the mutex on the way out.
            if (!prefs.getBoolean("enabled", false)) return
            val installationStore = InstallationStore(app, 1)
            // Passes the stored first_launch_completed flag, which flushSession sets on the first
            // stop, so the first session sees false.
            val installation = installationStore.createInstallation(prefs.getBoolean("first_launch_completed", false))
            val sink = AnalyticsSink.getInstance(app)
            sendFirstOpenAndUpgrade(app, installationStore, installation, sink)
            // Only a new session resets the ad-block baseline and queues session_start; returning
            // to a running session queues nothing.
            val state = sessionState.current()
            if (state.isNew) {
                updateSessionTimes()
            }
            if (state.isNew) {
                // Session-level events are not tied to a page, so the page URL and title are
                // cleared from the context.
                val eventContext = EventContexts.build(app, installation, state.sessionId)
                    .copy(pageUrl = null, pageTitle = null)
                val eventId = InstallIds.newId()
                val timestamp = TimestampFormatter.format(System.currentTimeMillis())
                val params = mapOf("entry_type" to state.entryType)
                sink.enqueue(eventId, "session_start", "user", timestamp, params, eventContext)
            }
        }
    }

    suspend fun flushSession(app: BrowserApp) {
        val store = AnalyticsStore(app)
        // The flag is set before any consent check, so it is recorded even while analytics is
        // disabled.
        if (!store.preferences.getBoolean("first_launch_completed", false)) {
            store.preferences.edit().putBoolean("first_launch_completed", true).apply()
        }
        mutex.withLock {
            try {
                // The latest counters are only raised, never lowered: with latestBlockedCount 40
                // and a snapshot of 35, the value stays 40.
                val counts = AdBlockStats.snapshot()
                synchronized(sessionState) {
                    sessionState.latestBlockedCount =
                        counts.blockedCount.coerceAtLeast(sessionState.latestBlockedCount)
                    sessionState.latestBlockedBytes =
                        counts.blockedBytes.coerceAtLeast(sessionState.latestBlockedBytes)
                }
            } catch (t: Throwable) { }
            // takeSummary runs before the consent check, so the session's totals are consumed even
            // when nothing is sent.
            val summary = sessionState.takeSummary() ?: return@withLock
            if (!store.preferences.getBoolean("enabled", false)) return@withLock
            val installation = InstallationStore(app, 1).getInstallation() ?: return@withLock
            val eventContext = EventContexts.build(app, installation, summary.sessionId)
                .copy(pageUrl = null, pageTitle = null)
            val sink = AnalyticsSink.getInstance(app)
            val eventId = InstallIds.newId()
            val timestamp = TimestampFormatter.format(System.currentTimeMillis())
            val params = mapOf(
                "foreground_seconds" to summary.foregroundSeconds,
                "page_views" to summary.pageViews
            )
            sink.enqueue(eventId, "session_summary", "system", timestamp, params, eventContext)
            // The reading and ad-block summaries reuse this context, so they carry the same
            // session id as session_summary.
            sendReadingSummaries(app, eventContext, summary)
        }
        // The upload request is made after the mutex is released; KEEP leaves an already pending
        // work item with this unique name in place instead of replacing it.
        if (store.preferences.getBoolean("enabled", false)) {
            val result = runCatching {
                WorkManager.getInstance(app.applicationContext)
                    .enqueueUniqueWork("ikun_analytics_upload_v1", ExistingWorkPolicy.KEEP, UploadRequests.oneTime())
            }
            if (result.exceptionOrNull() != null) {
                Log.w("AnalyticsScheduler", "enqueue one-time failed")
            }
        }
    }

    @JvmStatic
    fun trackEvent(context: Context, eventName: String, params: Map<String, Any?>) {
        val result = runCatching {
            if (!isConsentGranted(context) ||
                !AnalyticsEventSchemas.EVENTS.containsKey(eventName) ||
                !AnalyticsEventSchemas.isKnownEvent(eventName)
            ) {
                // The runCatching lambda is inline, so this return exits trackEvent itself.
                return
            }
            val appContext = context.applicationContext
            // Prefers the given context's application as the scope owner and falls back to
            // BrowserApp.get(); without either, the event is dropped.
            val scope = (appContext as? BrowserApp)
                ?.appScope
                ?: runCatching { BrowserApp.get().appScope }.getOrNull()
                ?: return
            scope.launch(Dispatchers.IO) {
                val installation = InstallationStore(appContext, 1).getInstallation() ?: return@launch
                // The session id is read when the coroutine runs, not when trackEvent was called.
                val eventContext = EventContexts.build(appContext, installation, sessionState.sessionId)
                AnalyticsSink.getInstance(appContext).enqueue(
                    InstallIds.newId(),
                    eventName,
                    "user",
                    TimestampFormatter.format(System.currentTimeMillis()),
                    params,
                    eventContext
                )
            }
        }
        // Only failures in the synchronous part are logged here; an exception inside the launched
        // coroutine is not caught by this runCatching.
        if (result.exceptionOrNull() != null) {
            Log.w("AnalyticsRuntime", "log failed")
        }
    }

    // Counts a page view for the running session and refreshes its activity time.
    @JvmStatic
    fun tickSession() {
        try {
            synchronized(sessionState) {
                if (sessionState.sessionId != null) {
                    // The page-view count stops growing at 100000.
                    if (sessionState.pageViewCount < 100000) {
                        sessionState.pageViewCount++
                    }
                    // Activity time only moves while the session is marked as being in the
                    // foreground.
                    if (sessionState.inForeground) {
                        sessionState.lastActiveAt = sessionState.clock()
                    }
                }
            }
        } catch (t: Throwable) { }
    }

    suspend fun clearAnalyticsData(context: Context) {
        // The reset and cancellations happen under the mutex, so no start or flush can queue new
        // events partway through the wipe.
        mutex.withLock {
            sessionState.reset()
            UploadScheduler.cancel(context)
            AnalyticsSink.getInstance(context).clearAll()
            val installationStore = InstallationStore(context, 1)
            synchronized(installationStore) {
                // commit() writes synchronously, so the installation data is gone before the
                // unique upload work is cancelled.
                installationStore.preferences.edit().clear().commit()
            }
            withContext(Dispatchers.IO) {
                runCatching { WorkManager.getInstance(context).cancelUniqueWork("ikun_analytics_upload_v1") }
            }
        }
    }

    /**
     * Queues first_open once per installation and version_upgrade once per version change, reusing
     * persisted event ids so a retry after a failed enqueue repeats the same id.
     */
    suspend fun sendFirstOpenAndUpgrade(
        context: Context,
        installationStore: InstallationStore,
        installation: Installation,
        sink: AnalyticsSink
    ) {
        // The running app's version, compared against the version recorded for the installation.
        val currentVersion = AppVersion("1.4.1", 46)
        val eventContext = EventContexts.build(context, installation, sessionState.sessionId)
            .copy(pageUrl = null, pageTitle = null)
        // A stored id is reused if it is still valid after trimming; otherwise a new one is made.
        val firstOpenId = installation.firstOpenEventId?.trim()?.takeIf { InstallIds.isValidId(it) } ?: InstallIds.newId()
        if (installation.firstOpenEventId == null) {
            synchronized(installationStore) {
                installationStore.preferences.edit().putString("first_open_event_id", firstOpenId).commit()
            }
        }
        if (!installation.firstOpenQueued) {
            val timestamp = TimestampFormatter.format(System.currentTimeMillis())
            val params = mapOf("install_origin" to installation.origin)
            val queued = sink.enqueue(firstOpenId, "first_open", "system", timestamp, params, eventContext)
            // first_open_queued is set only after a successful enqueue, so a failed enqueue is
            // retried on the next start with the same id.
            if (queued) {
                synchronized(installationStore) {
                    installationStore.preferences.edit().putBoolean("first_open_queued", true).commit()
                }
            }
        }
        val recordedVersion = installation.recordedVersion
        // There is no change when no version is recorded yet or when both name and code match; for
        // example, recorded 1.4.0/45 against 1.4.1/46 gives a change.
        val change = if (recordedVersion == null ||
            recordedVersion.name == currentVersion.name && recordedVersion.versionCode == currentVersion.versionCode
        ) {
            null
        } else {
            VersionChange(recordedVersion, currentVersion)
        }
        if (change == null) {
            // A fresh installation records the current version without sending an upgrade event.
            if (installation.recordedVersion == null) {
                installationStore.recordVersion(currentVersion, null)
            }
            return
        }
        // Identifies this particular upgrade so its event id is reused across retries.
        val upgradeKey = "${change.from.name}:${change.from.versionCode}->${change.to.name}:${change.to.versionCode}"
        // The stored id belongs to one exact upgrade: for key "1.4.0:45->1.4.1:46" it is reused
        // only if that same key was saved.
        val storedUpgradeId = if (installation.upgradeKey == upgradeKey) installation.upgradeEventId else null
        val upgradeId = storedUpgradeId?.trim()?.takeIf { InstallIds.isValidId(it) } ?: InstallIds.newId()
        if (installation.upgradeKey != upgradeKey || installation.upgradeEventId == null) {
            synchronized(installationStore) {
                installationStore.preferences.edit()
                    .putString("upgrade_key", upgradeKey)
                    .putString("upgrade_event_id", upgradeId)
                    .commit()
            }
        }
        val timestamp = TimestampFormatter.format(System.currentTimeMillis())
        val params = mapOf(
            "from_version_name" to change.from.name,
            "from_version_code" to change.from.versionCode.toLong(),
            "to_version_name" to change.to.name,
            "to_version_code" to change.to.versionCode.toLong()
        )
        val upgradeContext = eventContext.copy(
            previousVersionName = change.from.name,
            previousVersionCode = change.from.versionCode
        )
        // The new version is recorded only once the event is queued; if queuing fails, the next
        // start sees the same change, builds the same key and reuses the stored id.
        if (sink.enqueue(upgradeId, "version_upgrade", "system", timestamp, params, upgradeContext)) {
            installationStore.recordVersion(currentVersion, change.from)
        }
    }

    // Starts a new ad-block counter baseline for the session.
    @JvmStatic
    fun updateSessionTimes() {
        try {
            val counts = AdBlockStats.snapshot()
            synchronized(sessionState) {
                // Negative readings are clamped to 0, and base and latest are set equal, so a new
                // session starts with a zero delta.
                val blockedCount = counts.blockedCount.coerceAtLeast(0L)
                sessionState.baseBlockedCount = blockedCount
                val blockedBytes = counts.blockedBytes.coerceAtLeast(0L)
                sessionState.baseBlockedBytes = blockedBytes
                sessionState.latestBlockedCount = blockedCount
                sessionState.latestBlockedBytes = blockedBytes
            }
        } catch (t: Throwable) { }
    }

    @JvmStatic
    fun isConsentGranted(context: Context): Boolean {
        // Any failure while reading the preference counts as no consent.
        return try {
            val prefs = context.applicationContext.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE)
            prefs.getBoolean("enabled", false)
        } catch (t: Throwable) {
            false
        }
    }

    suspend fun sendReadingSummaries(
        app: BrowserApp,
        eventContext: EventContext,
        states: ReadingProgress
    ) {
        val sink = AnalyticsSink.getInstance(app)
        // The reading summary is skipped when the session had neither page turns nor chapter
        // turns.
        if (states.pageTurns > 0 || states.chapterTurns > 0) {
            val eventId = InstallIds.newId()
            val timestamp = TimestampFormatter.format(System.currentTimeMillis())
            val params = mapOf(
                "page_turns" to states.pageTurns.toLong(),
                "chapter_turns" to states.chapterTurns.toLong()
            )
            sink.enqueue(eventId, "novel_session_summary", "system", timestamp, params, eventContext)
        }
        if (states.blockedCount > 0L) {
            val eventId = InstallIds.newId()
            val timestamp = TimestampFormatter.format(System.currentTimeMillis())
            // Bytes are bucketed by size; for example, 5_000_000 falls below 10_485_760 and
            // reports "1_10mb".
            val bytes = states.estimatedBytes.coerceAtLeast(0L)
            val bucket = when {
                bytes < 0L -> "unknown"
                bytes < 1_048_576L -> "0_1mb"
                bytes < 10_485_760L -> "1_10mb"
                bytes < 104_857_600L -> "10_100mb"
                else -> "100mb_plus"
            }
            val params = mapOf(
                "blocked_count" to states.blockedCount,
                "estimated_bytes_bucket" to bucket
            )
            sink.enqueue(eventId, "adblock_session_summary", "system", timestamp, params, eventContext)
        }
    }

    suspend fun startAnalytics(context: Context) {
        // Works like startSession, but it only opens a session when the process is already in the
        // foreground, and it always sets up uploads afterwards.
        mutex.withLock {
            val prefs = context.applicationContext.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE)
            if (!prefs.getBoolean("enabled", false)) return
            val installationStore = InstallationStore(context, 1)
            val installation = installationStore.createInstallation(prefs.getBoolean("first_launch_completed", false))
            val sink = AnalyticsSink.getInstance(context)
            sendFirstOpenAndUpgrade(context, installationStore, installation, sink)
            // If the process lifecycle cannot be read, the process is treated as being in the
            // background and no session is started.
            val inForeground = runCatching {
                ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
            }.getOrDefault(false)
            if (inForeground) {
                val state = sessionState.current()
                if (state.isNew) {
                    updateSessionTimes()
                    val eventContext = EventContexts.build(context, installation, state.sessionId)
                        .copy(pageUrl = null, pageTitle = null)
                    val eventId = InstallIds.newId()
                    val timestamp = TimestampFormatter.format(System.currentTimeMillis())
                    val params = mapOf("entry_type" to state.entryType)
                    sink.enqueue(eventId, "session_start", "user", timestamp, params, eventContext)
                }
            }
            // Sets up the recurring upload and then requests a one-time upload under the same
            // unique name that flushSession uses.
            UploadScheduler.schedule(context)
            val result = runCatching {
                WorkManager.getInstance(context.applicationContext)
                    .enqueueUniqueWork("ikun_analytics_upload_v1", ExistingWorkPolicy.KEEP, UploadRequests.oneTime())
            }
            if (result.exceptionOrNull() != null) {
                Log.w("AnalyticsScheduler", "enqueue one-time failed")
            }
        }
    }
}

/** Counts turns into the running session: kind "chapter" as a chapter turn, any other as a page turn. */
class PageTurnCounter(private val state: SessionState) {
    fun record(kind: String) {
        // Locks on the same SessionState object as the other counter updates, so turns are not
        // lost during a concurrent summary.
        synchronized(state) {
            // Turns recorded while no session is running are dropped.
            if (state.sessionId == null) return
            if (kind == "chapter") state.chapterTurns++ else state.pageTurns++
        }
    }
}
