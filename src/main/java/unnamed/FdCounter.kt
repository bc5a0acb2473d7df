package unnamed

import java.io.File

/** The cached count of this process's open file descriptors (entries of /proc/self/fd). */
object FdCounter {
    @JvmField val lock = Any()
    @JvmField val fdDir = File("/proc/self/fd")
    @JvmField var checkCount = 0
    @JvmField var lastCheckTime = 0L
    @JvmField var belowLimit = true
}
