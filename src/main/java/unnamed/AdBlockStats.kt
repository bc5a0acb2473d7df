package unnamed

import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Process-wide ad-block counters (blocked requests, bytes saved), loaded from prefs
 * "adblock_stats" by BrowserApp and written back every [PERSIST_EVERY] blocks and on [clear].
 */
object AdBlockStats {
    const val PERSIST_EVERY = 20L

    @JvmField val prefs = AtomicReference<SharedPreferences?>(null)
    @JvmField val initialized = AtomicBoolean(false)
    @JvmField val blockedCount = AtomicLong(0)
    @JvmField val savedBytes = AtomicLong(0)
    @JvmField val startedAt = AtomicLong(0)

    class Snapshot(val blockedCount: Long, val savedBytes: Long) {
        val blockedBytes: Long get() = savedBytes
    }

    @JvmStatic
    fun snapshot() = Snapshot(blockedCount.get(), savedBytes.get())

    @JvmStatic
    fun record(bytes: Long) {
        savedBytes.addAndGet(bytes.coerceAtLeast(0L))
        if (blockedCount.incrementAndGet() % PERSIST_EVERY == 0L) clear()
    }

    /** Writes the counters to prefs (on memory pressure, before the process may be killed). */
    @JvmStatic
    fun clear() {
        prefs.get()?.edit()
            ?.putLong("blocked_count", blockedCount.get())
            ?.putLong("saved_bytes", savedBytes.get())
            ?.apply()
    }
}

/** The home card reads the counters under this name. */
typealias AdblockStatsHolder = AdBlockStats
