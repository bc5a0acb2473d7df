package com.renviro.app.ui

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renviro.browser.R
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.ClickDispatcher
import unnamed.HomeSiteRepository
import unnamed.HomeSiteSync
import unnamed.KeyNormalizer
import unnamed.ShelfUpdater
import unnamed.ShortcutItem
import unnamed.SiteCatalog
import unnamed.SiteCoroutine
import unnamed.SiteQuery
import unnamed.searchMoreSites

/**
 * More Sites: the popular sites (shown from the last saved list first), a search over the site
 * catalogue (`GET /api/v1/sites/search`); a tap adds a site to the home grid or, when it is there
 * already, takes it off (SiteCoroutine 2). "Add a site" opens the editor for a site of one's own.
 */
class MoreSitesActivity : BaseActivity() {
    /** Hand-written binding of activity_more_sites.xml. */
    class MoreSitesBinding(
        @JvmField val searchInput: EditText, // edit_more_sites_search
        @JvmField val sectionTitle: TextView, // text_more_sites_section
        @JvmField val progressBar: ProgressBar, // progress
        @JvmField val emptyView: TextView, // text_hint
        @JvmField val recyclerView: SafeRecyclerView, // recycler
    )

    lateinit var binding: MoreSitesBinding
    var sitesAdapter: SiteRowAdapter<SiteQuery>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_sites)
        binding = MoreSitesBinding(
            findViewById(R.id.edit_more_sites_search),
            findViewById(R.id.text_more_sites_section),
            findViewById(R.id.progress),
            findViewById(R.id.text_hint),
            findViewById(R.id.recycler),
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<Button>(R.id.button_more_sites_add).setOnClickListener(ClickDispatcher(this, 8))
        binding.searchInput.setOnEditorActionListener { view, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            lifecycleScope.launch { searchMoreSites(this@MoreSitesActivity, view.text.toString()) }
            true
        }
        lifecycleScope.launch { searchMoreSites(this@MoreSitesActivity, "") }
    }

    private fun cacheFile() = File(filesDir, "more_sites_cache.json")

    /** The popular sites saved by the last fetch; null when none were saved. */
    fun loadCachedSites(): SiteCatalog? {
        val file = cacheFile()
        if (!file.isFile) return null
        return runCatching { SiteCatalog(ApiClient.sitesOf(JSONArray(file.readText(StandardCharsets.UTF_8)))) }.getOrNull()
    }

    /** The popular sites: the backend's official list (`GET /api/v1/config`), saved for the next start. */
    fun fetchHotSites(): SiteCatalog {
        ApiClient.init(applicationContext)
        val catalog = ApiClient.parseSites(ApiClient.request(this, "GET", "/api/v1/config", null))
        val array = JSONArray()
        for (site in catalog.sites) {
            array.put(JSONObject().put("id", site.id ?: 0L).put("uuid", site.uuid ?: "").put("title", site.title).put("url", site.url).put("icon", site.icon ?: ""))
        }
        cacheFile().writeText(array.toString(), StandardCharsets.UTF_8)
        return catalog
    }

    /** The catalogue's sites matching [query], for the device's language and country. */
    fun searchSites(query: String): SiteCatalog {
        ApiClient.init(applicationContext)
        val locale = Locale.getDefault()
        val path = buildString {
            append("/api/v1/sites/search?q=").append(Uri.encode(query)).append("&limit=50&offset=0")
            if (locale.language.isNotEmpty()) append("&lang=").append(Uri.encode(locale.language))
            if (locale.country.isNotEmpty()) append("&country=").append(Uri.encode(locale.country))
        }
        return ApiClient.parseSites(ApiClient.request(this, "GET", path, null))
    }

    fun showSites(catalog: SiteCatalog) {
        val adapter = sitesAdapter ?: SiteRowAdapter<SiteQuery> { holder, site ->
            holder.title.text = site.title.ifBlank { site.url }
            holder.meta.text = site.url
            holder.itemView.setOnClickListener { toggleSite(site) }
        }.also {
            sitesAdapter = it
            binding.recyclerView.adapter = it
        }
        adapter.items = catalog.sites
        adapter.notifyDataSetChanged()
        binding.emptyView.setText(R.string.more_sites_none_found)
        binding.emptyView.visibility = if (catalog.sites.isEmpty()) View.VISIBLE else View.GONE
        binding.recyclerView.visibility = if (catalog.sites.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Takes [site] off the home grid if it is there, else adds it (SiteCoroutine 2). */
    fun toggleSite(site: SiteQuery) {
        lifecycleScope.launch {
            val onGrid = HomeSiteRepository.loadSites(this@MoreSitesActivity).any { HomeSiteRepository.isSameSite(it, site.uuid, null, site.url) }
            SiteCoroutine(2, !onGrid, this@MoreSitesActivity, site).invokeSuspend()
        }
    }

    /** Takes every grid entry of [site] off the home grid. */
    fun removeSite(site: SiteQuery) {
        lifecycleScope.launch {
            val sites = HomeSiteRepository.loadSites(this@MoreSitesActivity)
            sites.removeAll { HomeSiteRepository.isSameSite(it, site.uuid, null, site.url) }
            ShelfUpdater.update(lifecycleScope, this@MoreSitesActivity, sites).join()
            Toast.makeText(this@MoreSitesActivity, R.string.more_sites_removed, Toast.LENGTH_SHORT).show()
        }
    }

    /** Adds [site] to the home grid unless it is there already or the grid is full (30). */
    fun addSite(site: SiteQuery) {
        lifecycleScope.launch {
            val sites = HomeSiteRepository.loadSites(this@MoreSitesActivity)
            val message = when {
                sites.any { HomeSiteRepository.isSameSite(it, site.uuid, null, site.url) } -> R.string.more_sites_already_added
                sites.size >= 30 -> R.string.menu_grid_home_full
                else -> {
                    val id = site.id?.toString() ?: KeyNormalizer.normalize(site.uuid) ?: KeyNormalizer.generateId()
                    sites.add(ShortcutItem(id, site.title.ifBlank { site.url }, site.url, site.icon, null, "user", false))
                    ShelfUpdater.update(lifecycleScope, this@MoreSitesActivity, sites).join()
                    HomeSiteSync.sync(this@MoreSitesActivity, id, null, site.url)
                    R.string.more_sites_added
                }
            }
            Toast.makeText(this@MoreSitesActivity, message, Toast.LENGTH_SHORT).show()
        }
    }
}
