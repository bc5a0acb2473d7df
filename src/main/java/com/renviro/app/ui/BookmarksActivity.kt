package com.renviro.app.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renviro.app.data.AppDatabase
import com.renviro.app.data.BookmarkEntity
import com.renviro.browser.R
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.BookmarksTask
import unnamed.DataRepository
import unnamed.FilterHelper
import unnamed.MixedRowAdapter

/**
 * The bookmark list (menu item 1): newest first, filtered by the search field (title or url).
 * A tap opens the page in MainActivity and closes the list, the row's delete button deletes the
 * bookmark, and "clear all" empties the list. The list work runs through BookmarksTask, a delete
 * through DeleteBookmarkAction.
 */
class BookmarksActivity : BaseActivity() {
    lateinit var dataRepo: DataRepository
    /** The root view and the list (`second`). */
    lateinit var binding: Pair<View, View>
    var bookmarks: List<BookmarkEntity> = emptyList()
    var query = ""
    var adapter: MixedRowAdapter? = null
    private val task = BookmarksTask(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmarks)
        dataRepo = DataRepository(applicationContext, AppDatabase.getInstance(applicationContext))
        val list = findViewById<SafeRecyclerView>(R.id.recycler)
        list.layoutManager = LinearLayoutManager(this)
        binding = Pair(findViewById(android.R.id.content), list)
        findViewById<EditText>(R.id.edit_bookmarks_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                query = s?.toString().orEmpty()
                val current = adapter ?: return
                @Suppress("UNCHECKED_CAST")
                (current.items as ArrayList<Any?>).apply {
                    clear()
                    addAll(FilterHelper.filter(bookmarks, query) { it.title + " " + it.url })
                }
                current.notifyDataSetChanged()
                showEmptyHint()
            }
        })
        findViewById<Button>(R.id.button_bookmarks_clear).setOnClickListener {
            lifecycleScope.launch { task.clearAndReload() }
        }
        reload()
    }

    fun reload() {
        lifecycleScope.launch {
            task.refreshList()
            showEmptyHint()
        }
    }

    fun refreshBookmarks() = reload()

    private fun showEmptyHint() {
        val empty = (adapter?.itemCount ?: 0) == 0
        findViewById<View>(R.id.text_hint).visibility = if (empty) View.VISIBLE else View.GONE
    }
}
