package com.renviro.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renviro.app.data.AppDatabase
import com.renviro.app.data.BookmarkEntity
import com.renviro.browser.R
import java.util.Locale
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.DataRepository

/**
 * The bookmark list (menu item 1): newest first, filtered by the search field (title or url).
 * A tap opens the page in MainActivity and closes the list, a long press deletes the bookmark,
 * and "clear all" empties the list.
 */
class BookmarksActivity : BaseActivity() {
    lateinit var dataRepo: DataRepository
    var bookmarks: List<BookmarkEntity> = emptyList()
    var query = ""
    private val adapter = SiteRowAdapter<BookmarkEntity> { holder, bookmark ->
        holder.title.text = bookmark.title.ifBlank { bookmark.url }
        holder.meta.text = bookmark.url
        holder.itemView.setOnClickListener { open(bookmark) }
        holder.itemView.setOnLongClickListener {
            delete(bookmark)
            true
        }
    }
    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmarks)
        dataRepo = DataRepository(applicationContext, AppDatabase.getInstance(applicationContext))
        emptyView = findViewById(R.id.text_hint)
        val list = findViewById<SafeRecyclerView>(R.id.recycler)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<EditText>(R.id.edit_bookmarks_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                query = s?.toString().orEmpty()
                showFiltered()
            }
        })
        findViewById<Button>(R.id.button_bookmarks_clear).setOnClickListener {
            lifecycleScope.launch {
                dataRepo.clearBookmarks()
                Toast.makeText(this@BookmarksActivity, R.string.bookmarks_cleared_toast, Toast.LENGTH_SHORT).show()
                reload()
            }
        }
        reload()
    }

    fun reload() {
        lifecycleScope.launch {
            bookmarks = dataRepo.bookmarkDao.getAll()
            showFiltered()
        }
    }

    private fun showFiltered() {
        val needle = query.trim().lowercase(Locale.ROOT)
        adapter.items = if (needle.isEmpty()) bookmarks else bookmarks.filter {
            (it.title + " " + it.url).lowercase(Locale.ROOT).contains(needle)
        }
        adapter.notifyDataSetChanged()
        emptyView.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun open(bookmark: BookmarkEntity) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bookmark.url)).setClassName(this, "com.renviro.app.MainActivity"))
        finish()
    }

    private fun delete(bookmark: BookmarkEntity) {
        lifecycleScope.launch {
            dataRepo.delete(bookmark)
            Toast.makeText(this@BookmarksActivity, R.string.bookmark_deleted_toast, Toast.LENGTH_SHORT).show()
            reload()
        }
    }
}
