package com.renviro.app.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.renviro.browser.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.HomeSiteRefresher
import unnamed.HomeSiteRepository
import unnamed.WebsiteQuery
import unnamed.updateSiteEntry

/**
 * Adds a site to the home grid or edits one (extras "mode", "site_id", "title", "url", "category",
 * "added_at"): the form shows the saved copy of a site under edit (HomeSiteRefresher.refresh), the
 * title hint follows the address typed (HomeSiteRefresher.applyAfterDelay); the title and address
 * are saved as a user site (updateSite → updateSiteEntry), then the screen closes.
 */
class EditHomeSiteActivity : BaseActivity() {
    lateinit var titleInput: EditText
    lateinit var urlInput: EditText
    private var siteId: String? = null
    private var addedAt: Long? = null
    private var applyJob: Job? = null

    /** The category of the site under edit; "user" for the user's own sites and a new one. */
    val accountType: String get() = intent.getStringExtra("category") ?: "user"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_home_site)
        titleInput = findViewById(R.id.edit_site_title)
        urlInput = findViewById(R.id.edit_site_url)
        siteId = intent.getStringExtra("site_id")
        addedAt = if (intent.hasExtra("added_at")) intent.getLongExtra("added_at", 0L) else null
        if (savedInstanceState == null) {
            titleInput.setText(intent.getStringExtra("title").orEmpty())
            urlInput.setText(intent.getStringExtra("url").orEmpty())
        }
        if (siteId != null) lifecycleScope.launch { HomeSiteRefresher(this@EditHomeSiteActivity).refresh() }
        urlInput.doAfterTextChanged {
            applyJob?.cancel()
            applyJob = lifecycleScope.launch { HomeSiteRefresher(this@EditHomeSiteActivity).applyAfterDelay() }
        }
        findViewById<Button>(R.id.button_site_save).setOnClickListener {
            lifecycleScope.launch { updateSite(titleInput.text.toString(), urlInput.text.toString()) }
        }
    }

    /**
     * Fills the form from the saved copy of the site under edit; the address of a site that is not
     * the user's own ([isUser] false) stays the server's.
     */
    suspend fun refreshSites(isUser: Boolean) {
        val url = intent.getStringExtra("url").orEmpty()
        val saved = HomeSiteRepository.loadSites(this).firstOrNull { HomeSiteRepository.isSameSite(it, siteId, addedAt, url) }
        if (saved != null) {
            titleInput.setText(saved.title)
            urlInput.setText(saved.url)
        }
        urlInput.isEnabled = isUser
    }

    /** A blank title falls back to the address: the title's hint shows the address typed. */
    fun applyChanges() {
        titleInput.hint = urlInput.text.toString().trim().ifEmpty { getString(R.string.edit_site_title_hint) }
    }

    /** Saves the site under edit (or a new one) with [title] and [url]; a blank address saves nothing. */
    suspend fun updateSite(title: String?, url: String?) {
        val address = url.orEmpty().trim()
        if (address.isEmpty()) return
        updateSiteEntry(this, WebsiteQuery(siteId, title.orEmpty().trim(), address, addedAt))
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

    companion object {
        /** Read (and ignored) by the first commit's frame of updateSite, EditHomeSiteContinuation. */
        const val counter = 0
    }
}
