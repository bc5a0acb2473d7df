/*
 * Fetches history entries on the IO dispatcher, keeps the unfiltered list in historyItems and
 * shows the rows matching searchQuery in a MixedRowAdapter. The adapter is built once and kept in
 * historyAdapter, and later loads refill its list in place. Clearing deletes records on IO, then
 * shows a toast and calls reloadHistory.
 */
package unnamed

import android.widget.Toast
import com.renviro.app.ui.HistoryActivity
import com.renviro.app.ui.SafeRecyclerView
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Read-only query of up to 500 history entries, run outside a transaction.
private suspend fun HistoryActivity.queryHistory(): List<Any?> =
        withTransaction(
                dataRepo.database.roomDb,
                true, false,
                HistoryQuery(500, 0)
        ) as List<Any?>

internal suspend fun HistoryActivity.loadHistoryItems() {
        val raw = withContext(Dispatchers.IO) { queryHistory() }
        historyItems = raw
        val adapter = historyAdapter
        // On the first load the new adapter is saved to historyAdapter, so later calls take the
        // refill branch instead.
        if (adapter == null) {
                val recycler = binding.second as SafeRecyclerView
                val rows = FilterHelper.filter(raw, searchQuery, ItemTextSelector(4))
                recycler.adapter = MixedRowAdapter(
                        ArrayList(rows),
                        ActivityAction(this, 0),
                        ActivityAction(this, 1),
                        2
                ).also { historyAdapter = it }
        } else {
                (adapter.items as ArrayList<Any?>).apply {
                        // The adapter and its list object stay the same, so the new rows only
                        // appear after notifyDataSetChanged below.
                        clear()
                        addAll(FilterHelper.filter(raw, searchQuery, ItemTextSelector(4)))
                }
                adapter.notifyDataSetChanged()
        }
}

private suspend fun HistoryActivity.clearHistory() {
        dataRepo.clearRecords()
}

internal suspend fun HistoryActivity.clearAndNotify() {
        withContext(Dispatchers.IO) { clearHistory() }
        Toast.makeText(this, R.string.history_cleared_toast, Toast.LENGTH_SHORT).show()
        reloadHistory()
}
