/*
 * Finds downloads in a final status, cancels each through DownloadCoordinator, then notifies the
 * user and reloads. clearDownloadsAndRefresh runs this work on the IO dispatcher and waits for it,
 * so the toast, the 200 ms pause and the reload follow it on the caller's context.
 */
package unnamed

import android.widget.Toast
import com.renviro.app.download.DownloadEntity
import com.renviro.app.ui.DownloadsActivity
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun removeFinishedDownloads(activity: DownloadsActivity) {
  val appDatabase = AppComponent.get().database()
  val downloadDao = appDatabase.downloadDao()
  val result = downloadDao.getAll()
  val iterable = result as Iterable<*>
  val destination = ArrayList<Any?>()
  for (item in iterable) {
    val candidate = item
    val entity: DownloadEntity = item as DownloadEntity
    val status = entity.status
    // Only completed, failed and cancelled rows are handled; any other status is left alone.
    if (status == "completed" || status == "failed" || status == "cancelled") {
      destination.add(candidate)
    }
  }

  val size = destination.size
  var i = 0
  while (i < size) {
    val item = destination[i]
    i++
    val entity: DownloadEntity = item as DownloadEntity
    DownloadCoordinator.cancel(activity, entity.id)
  }
}

suspend fun clearDownloadsAndRefresh(activity: DownloadsActivity) {
  // Run database operations on IO dispatcher
  withContext(Dispatchers.IO) { removeFinishedDownloads(activity) }

  Toast.makeText(activity, R.string.downloads_cleared_toast, Toast.LENGTH_SHORT).show()

  delay(200)

  val mode = DownloadsActivity.defaultMode
  activity.reload(false)
}
