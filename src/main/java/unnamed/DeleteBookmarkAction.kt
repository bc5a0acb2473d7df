/*
 * Handles bookmark deletion for a URL: kind 0 runs the repository work through
 * TransactionRunner.DEFAULT, and any other kind runs that kind-0 path on the IO dispatcher before
 * updating the UI.
 */
package unnamed

import android.widget.Toast
import com.renviro.app.ui.BookmarksActivity
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteBookmarkAction(
  val activity: BookmarksActivity,
  val url: String,
  val kind: Int,
) {
  suspend fun invokeSuspend() {
    when (kind) {
      0 -> {
        val dataRepo = activity.dataRepo
        TransactionRunner.DEFAULT.runIn(dataRepo.context, ResourceLoadCoroutine2(dataRepo, url, null, 1))
      }
      else -> {
        // The repository work is moved off the calling thread, and the toast and refresh run only
        // after it returns, back on the caller's context.
        withContext(Dispatchers.IO) { DeleteBookmarkAction(activity, url, 0).invokeSuspend() }
        Toast.makeText(activity, R.string.bookmark_deleted_toast, Toast.LENGTH_SHORT).show()
        activity.refreshBookmarks()
      }
    }
  }
}
