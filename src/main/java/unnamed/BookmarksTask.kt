/*
 * Loads the stored bookmark items with a suspending query and keeps the full list on the activity.
 * It filters that list by the activity's query, matching on title and url, and either builds the
 * list adapter once or refills the existing one. Tapping a row opens its url in MainActivity, and
 * the delete callback launches DeleteBookmarkAction in the activity's lifecycle scope.
 * clearAndReload clears the store on IO first, and only then shows the toast and asks the activity
 * to reload.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.renviro.app.ui.BookmarksActivity
import com.renviro.app.ui.SafeRecyclerView
import com.renviro.browser.R
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookmarksTask(private val activity: BookmarksActivity) {

    suspend fun loadStoredItems(): List<HistoryItem> {
        val repo = activity.dataRepo
        return SuspendingQuery.perform(repo.dao.database, true, false, IndexedLambda(12))
    }

    suspend fun refreshList() {
        // Only the query runs on IO; the rest of refreshList touches the activity and adapter on
        // the caller's context.
        val items = withContext(Dispatchers.IO) { loadStoredItems() }
        // activity.bookmarks holds the unfiltered list, while the adapter only receives the
        // filtered rows.
        activity.bookmarks = items
        val filtered = FilterHelper.filter(items, activity.query) { it.title + " " + it.url }

        val existing = activity.adapter
        // The first call creates the adapter and attaches it to the recycler view. Later calls
        // reuse the same adapter instead of replacing it.
        if (existing == null) {
            val b = activity.binding
            val adapter = MixedRowAdapter(
                ArrayList(filtered),
                { item ->
                    item as HistoryItem
                    val j = Intent(
                        activity,
                        com.renviro.app.MainActivity::class.java,
                    ).apply { data = Uri.parse(item.url) }
                    activity.startActivity(j)
                    // Finishing closes the bookmarks screen once the url has been handed to
                    // MainActivity.
                    activity.finish()
                },
                { item ->
                    item as HistoryItem
                    // DeleteBookmarkAction deletes on IO, shows its toast and reloads the list.
                    activity.lifecycleScope.launch { DeleteBookmarkAction(activity, item.url, 1).invokeSuspend() }
                },
                0,
            )
            activity.adapter = adapter
            (b.second as SafeRecyclerView).adapter = adapter
        } else {
            // The cast relies on the adapter's backing list being the ArrayList passed in at
            // creation, which is then refilled in place.
            val rows = existing.items as ArrayList<HistoryItem>
            rows.clear()
            rows.addAll(filtered)
            existing.notifyDataSetChanged()
        }
    }

    suspend fun clearStore() {
        val repo = activity.dataRepo
        BackPressGate.clearAll(
            context = repo.context,
            clearer = { repo.clear(read = true) },
        )
    }

    suspend fun clearAndReload() {
        withContext(Dispatchers.IO) { clearStore() }
        Toast.makeText(activity, R.string.bookmarks_cleared_toast, Toast.LENGTH_SHORT).show()
        activity.reload()
    }
}
