package unnamed

import android.os.SystemClock

/** When the user last touched a page (elapsedRealtime), 0 before the first touch. */
object UserGestureTracker {
    @JvmStatic
    @Volatile
    var lastGestureAt: Long = 0L

    @JvmStatic
    fun record() {
        lastGestureAt = SystemClock.elapsedRealtime()
    }
}
