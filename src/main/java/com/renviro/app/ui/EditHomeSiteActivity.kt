package com.renviro.app.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.renviro.browser.R
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.WebsiteQuery
import unnamed.updateSiteEntry

/**
 * Adds a site to the home grid or edits one (extras "site_id", "title", "url", "added_at"): the
 * title and address are saved as a user site (updateSiteEntry), then the screen closes.
 */
class EditHomeSiteActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_home_site)
        val titleInput = findViewById<EditText>(R.id.edit_site_title)
        val urlInput = findViewById<EditText>(R.id.edit_site_url)
        val siteId = intent.getStringExtra("site_id")
        val addedAt = if (intent.hasExtra("added_at")) intent.getLongExtra("added_at", 0L) else null
        if (savedInstanceState == null) {
            titleInput.setText(intent.getStringExtra("title").orEmpty())
            urlInput.setText(intent.getStringExtra("url").orEmpty())
        }
        findViewById<Button>(R.id.button_site_save).setOnClickListener {
            val url = urlInput.text.toString().trim()
            if (url.isEmpty()) return@setOnClickListener
            val site = WebsiteQuery(siteId, titleInput.text.toString().trim(), url, addedAt)
            lifecycleScope.launch { updateSiteEntry(this@EditHomeSiteActivity, site) }
        }
    }

    fun onSiteAdded() {
        Toast.makeText(this, R.string.more_sites_added, Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun onSiteUpdated() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
