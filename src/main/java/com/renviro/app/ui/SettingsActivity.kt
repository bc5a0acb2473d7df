package com.renviro.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.widget.AdapterView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.renviro.app.data.AppDatabase
import com.renviro.browser.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import unnamed.BaseActivity
import unnamed.DarkMode
import unnamed.DataRepository
import unnamed.DomainMatcher
import unnamed.SearchEngine
import unnamed.SettingsBinding
import unnamed.SettingsCheckListener
import unnamed.SettingsClickListener
import unnamed.TranslationCatalog
import unnamed.SettingsInitJob
import unnamed.SettingsLoader
import unnamed.SettingsRepository
import unnamed.SiteSettings
import unnamed.saveDnsSettings

/**
 * The settings screen: switches, blocked sites, secure DNS, search engine, dark mode, clearing
 * history and site data, and the ways to the ad-block lists and the menu editor. Every value is
 * saved in SettingsRepository, where the browser reads it.
 */
class SettingsActivity : BaseActivity() {
    lateinit var binding: SettingsBinding
    lateinit var settingsRepo: SettingsRepository
    lateinit var dataRepo: DataRepository
    var isLoading = false
    /** One DNS save at a time (DnsSettingsSaver, saveDnsSettings). */
    val saveMutex = Mutex()
    val settingsMutex: Mutex get() = saveMutex
    private var status = ""
    /** The browser-role request (SettingsClickListener 9). */
    @JvmField var defaultBrowserPrompt: ActivityResultLauncher<Intent>? =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    /** Set once the default-browser prompt was asked for from here. */
    @JvmField var defaultBrowserRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.bind(layoutInflater.inflate(R.layout.activity_settings, null))
        setContentView(binding.root)
        settingsRepo = SettingsRepository(applicationContext)
        dataRepo = DataRepository(applicationContext, AppDatabase.getInstance(applicationContext))
        binding.switchJavaScript.setOnCheckedChangeListener(SettingsCheckListener(this, 0))
        binding.switchBlockPopups.setOnCheckedChangeListener(SettingsCheckListener(this, 1))
        // The buttons, by SettingsClickListener's case: 0 reset VPN traffic, 1 save DNS, 2 clear the
        // cache and site storage, 3 clear cookies, 4 clear history, 5 save, 6 ECH log, 7 feedback,
        // 8 the browser's home page, 9 default browser, 10 ad-block lists, 11 menu editor, 12 the
        // translation language.
        binding.buttonResetVpnTraffic.setOnClickListener(SettingsClickListener(this, 0))
        binding.saveDnsButton.setOnClickListener(SettingsClickListener(this, 1))
        binding.buttonClearData.setOnClickListener(SettingsClickListener(this, 2))
        binding.buttonClearCookies.setOnClickListener(SettingsClickListener(this, 3))
        binding.buttonClearHistory.setOnClickListener(SettingsClickListener(this, 4))
        binding.buttonSave.setOnClickListener(SettingsClickListener(this, 5))
        binding.buttonEchLog.setOnClickListener(SettingsClickListener(this, 6))
        binding.buttonFeedback.setOnClickListener(SettingsClickListener(this, 7))
        binding.buttonBrowserHome.setOnClickListener(SettingsClickListener(this, 8))
        binding.buttonDefaultBrowser.setOnClickListener(SettingsClickListener(this, 9))
        binding.buttonAdblockLists.setOnClickListener(SettingsClickListener(this, 10))
        binding.buttonCustomizeMenu.setOnClickListener(SettingsClickListener(this, 11))
        binding.buttonTranslateLanguage.setOnClickListener(SettingsClickListener(this, 12))
        isLoading = true
        lifecycleScope.launch { SettingsInitJob(0, this@SettingsActivity).run() }
    }

    /** Binds the stored settings to the views, then listens for spinner changes. */
    suspend fun loadSettings() {
        SettingsInitJob(3, this).run()
        showTargetLanguage(settingsRepo.readTargetLanguage())
        binding.spinnerSearchEngine.onItemSelectedListener = selected { position ->
            val engine = SearchEngine.entries[position]
            lifecycleScope.launch { settingsRepo.update { it.copy(searchEngine = engine) } }
        }
        binding.spinnerDarkMode.onItemSelectedListener = selected { position ->
            val mode = DarkMode.entries[position]
            lifecycleScope.launch {
                settingsRepo.update { it.copy(darkMode = mode) }
                // persists prefs "dark_mode" for start-up and applies it now
                SettingsLoader(settingsRepo, 1).invoke(this)
            }
        }
    }

    private fun selected(onSelect: (Int) -> Unit) = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = onSelect(position)
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /** Reads what the status line shows (the DNS in use). */
    suspend fun syncState() {
        val settings = settingsRepo.settings.first()
        status = if (settings.dohEnabled) SettingsInitJob(6, this).run() as String else SiteSettings.NETWORK_MODE_AUTO
    }

    /** Shows the page-translation language (the system's when none was chosen). */
    fun showTargetLanguage(code: String?) {
        val shown = code ?: TranslationCatalog.defaultResolvedCode()
        binding.buttonTranslateLanguage.text = getString(R.string.settings_translate_language, getString(TranslationCatalog.labelRes(shown)))
    }

    fun refreshStatus() {
        binding.textStatus.text = getString(R.string.settings_status, status)
    }

    fun updateDohUrl(url: String) {
        binding.editDohUrl.isEnabled = binding.switchDoh.isChecked
        if (binding.editDohUrl.text.toString() != url) binding.editDohUrl.setText(url)
    }

    fun updateNetworkMode(mode: String) {
        binding.editDohUrl.isEnabled = mode == SiteSettings.NETWORK_MODE_DOH
    }

    /** Shows the cleaned list of blocked sites. */
    fun applyDomains(domains: Set<*>) {
        binding.editBlockedDomains.setText(DomainMatcher.toText(domains))
    }

    /** Saves the blocked sites and the secure-DNS address typed in. */
    fun saveSettings(fromButton: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val domains = DomainMatcher.parse(binding.editBlockedDomains.text?.toString()) as Set<String>
        val dohUrl = binding.editDohUrl.text?.toString()?.trim() ?: ""
        if (fromButton) applyDomains(domains)
        lifecycleScope.launch {
            // With secure DNS on, the server is saved and the ECH proxy restarts when it changed;
            // the domain list is saved either way.
            saveDnsSettings(this@SettingsActivity, binding.switchDoh.isChecked, dohUrl, dohUrl.ifEmpty { "https://doh.example/dns-query" }, domains)
            SettingsInitJob(4, this@SettingsActivity).run()
            refreshStatus()
        }
    }

    companion object {
        const val INIT_MARKER = 0
    }
}
