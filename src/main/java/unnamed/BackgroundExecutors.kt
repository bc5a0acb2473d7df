package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Threads for blocking work (network, files) started from the main thread. */
object BackgroundExecutors {
    @JvmField
    val io: ExecutorService = Executors.newCachedThreadPool()
}
