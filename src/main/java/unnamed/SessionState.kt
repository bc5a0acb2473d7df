package unnamed

import android.os.SystemClock

/** The start of a session, or the session that was already running. */
data class SessionStart(val isNew: Boolean, val sessionId: String, val entryType: String)

/** What one session did, taken when it goes to the background. */
data class ReadingProgress(
    val sessionId: String,
    val foregroundSeconds: Long,
    val pageViews: Int,
    val pageTurns: Int,
    val chapterTurns: Int,
    val blockedCount: Long,
    val estimatedBytes: Long,
)

/**
 * The analytics session of the process. A session ends after 30 minutes in the background; the
 * first one of a process is a cold start, later ones warm, and coming back within one a resume.
 */
class SessionState(@JvmField val clock: () -> Long = { SystemClock.elapsedRealtime() }) {
    @JvmField var sessionId: String? = null
    @JvmField var pageViewCount = 0
    @JvmField var pageTurns = 0
    @JvmField var chapterTurns = 0
    @JvmField var inForeground = false
    @JvmField var lastActiveAt = 0L
    @JvmField var foregroundSince = 0L
    @JvmField var foregroundMillis = 0L
    @JvmField var baseBlockedCount = 0L
    @JvmField var baseBlockedBytes = 0L
    @JvmField var latestBlockedCount = 0L
    @JvmField var latestBlockedBytes = 0L
    private var started = false

    @Synchronized
    fun current(): SessionStart {
        val now = clock()
        val running = sessionId
        val isNew = running == null || (!inForeground && now - lastActiveAt > SESSION_TIMEOUT_MS)
        val entryType = when {
            !isNew -> "resume"
            started -> "warm"
            else -> "cold"
        }
        if (isNew) {
            started = true
            sessionId = InstallIds.newId()
            pageViewCount = 0
            pageTurns = 0
            chapterTurns = 0
            foregroundMillis = 0L
        }
        if (!inForeground) {
            inForeground = true
            foregroundSince = now
        }
        lastActiveAt = now
        return SessionStart(isNew, sessionId!!, entryType)
    }

    /** The summary of the running session since the last one, or null with no session. */
    @Synchronized
    fun takeSummary(): ReadingProgress? {
        val id = sessionId ?: return null
        val now = clock()
        if (inForeground) {
            foregroundMillis += now - foregroundSince
            inForeground = false
        }
        lastActiveAt = now
        val summary = ReadingProgress(
            id,
            foregroundMillis / 1000,
            pageViewCount,
            pageTurns,
            chapterTurns,
            (latestBlockedCount - baseBlockedCount).coerceAtLeast(0L),
            (latestBlockedBytes - baseBlockedBytes).coerceAtLeast(0L),
        )
        foregroundMillis = 0L
        pageViewCount = 0
        pageTurns = 0
        chapterTurns = 0
        baseBlockedCount = latestBlockedCount
        baseBlockedBytes = latestBlockedBytes
        return summary
    }

    @Synchronized
    fun reset() {
        sessionId = null
        pageViewCount = 0
        pageTurns = 0
        chapterTurns = 0
        inForeground = false
        foregroundMillis = 0L
    }

    private companion object {
        const val SESSION_TIMEOUT_MS = 30 * 60_000L
    }
}
