package com.renviro.app.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renviro.app.data.AppDatabase
import com.renviro.browser.R
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.DataRepository
import unnamed.FilterHelper
import unnamed.HistoryPurgeJob
import unnamed.ItemTextSelector
import unnamed.MixedRowAdapter
import unnamed.clearAndNotify
import unnamed.loadHistoryItems

/**
 * The history list (menu item 2 and the History launcher shortcut): the 500 latest visits, filtered
 * by the search field (title or url); a tap opens the page in MainActivity, the row's delete button
 * removes the visit; "delete older" drops the visits before a cutoff, "clear all" empties the list.
 * The list work runs through HistoryCoroutine, the age cutoff through HistoryPurgeJob.
 */
class HistoryActivity : BaseActivity() {
    lateinit var dataRepo: DataRepository
    /** The root view and the list (`second`). */
    lateinit var binding: Pair<View, View>
    var historyItems: List<Any?> = emptyList()
    var historyAdapter: MixedRowAdapter? = null
    var searchQuery = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        dataRepo = DataRepository(applicationContext, AppDatabase.getInstance(applicationContext))
        val list = findViewById<SafeRecyclerView>(R.id.recycler_history)
        list.layoutManager = LinearLayoutManager(this)
        binding = Pair(findViewById(android.R.id.content), list)
        findViewById<EditText>(R.id.edit_history_search).doAfterTextChanged { s ->
            searchQuery = s?.toString().orEmpty()
            val adapter = historyAdapter ?: return@doAfterTextChanged
            @Suppress("UNCHECKED_CAST")
            (adapter.items as ArrayList<Any?>).apply {
                clear()
                addAll(FilterHelper.filter(historyItems, searchQuery, ItemTextSelector(4)))
            }
            adapter.notifyDataSetChanged()
            showEmptyHint()
        }
        findViewById<View>(R.id.button_history_clear).setOnClickListener {
            lifecycleScope.launch { clearAndNotify() }
        }
        findViewById<View>(R.id.button_history_purge).setOnClickListener {
            AlertDialog.Builder(this)
                .setItems(R.array.history_purge_ages) { _, which -> purgeOlderThan(PURGE_AGES_MS[which]) }
                .show()
        }
        reloadHistory()
    }

    /** Deletes the visits made more than [ageMs] ago, then reloads the list. */
    fun purgeOlderThan(ageMs: Long) {
        lifecycleScope.launch { HistoryPurgeJob(1, this@HistoryActivity, System.currentTimeMillis() - ageMs).run() }
    }

    fun reloadHistory() {
        lifecycleScope.launch {
            loadHistoryItems()
            showEmptyHint()
        }
    }

    private fun showEmptyHint() {
        val empty = (historyAdapter?.itemCount ?: 0) == 0
        findViewById<View>(R.id.text_history_empty).visibility = if (empty) View.VISIBLE else View.GONE
    }

    companion object {
        /** The ages the "delete older" choices stand for: a day, a week, a month (30 days). */
        val PURGE_AGES_MS = longArrayOf(86_400_000L, 7 * 86_400_000L, 30 * 86_400_000L)
    }
}
