/*
 * Returns an image under a lock: a value already in store wins, otherwise source is read and its
 * value written to store before being returned, and the finally block releases the lock even when
 * the work throws or is interrupted.
 */
package unnamed

import kotlinx.coroutines.runInterruptible

class MutexGuardedLoader(
  val source: ImageSource,
  val store: ImageDecodeOptions,
  val mutex: ChapterSink,
) {
  suspend fun withLock(): ImageResult {
    mutex.lock()
    try {
      return runInterruptible {
        if (!store.isClosed) {
          val orNull = store.get()?.orNull()
          if (orNull != null) return@runInterruptible orNull
          val fromSource = source.get()?.orNull()
          if (fromSource != null) {
            store.writeValue(fromSource)
            return@runInterruptible fromSource
          }
        }
        // Reached when store is closed or neither store nor source yields a value, so callers get
        // an empty bitmap instead of null.
        ImageResult.Bitmap(null)
      }
    } finally {
      (mutex as ChapterSinkImpl).unlock()
    }
  }
}
