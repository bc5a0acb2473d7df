/*
 * Reads and writes the browser settings. settings maps every DataStore snapshot to a SiteSettings,
 * and update reads the current snapshot, lets the caller transform it and writes every field back
 * within one edit. Smaller helpers touch single keys (the ad-block whitelist, the translation
 * language), the plain prefs (the device id), the device region and the local rules file.
 * toSettings supplies the defaults for missing keys on both paths, so reads through settings and
 * through update see the same values.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.telephony.TelephonyManager
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * The browser's settings: the "browser_settings" DataStore (BrowserSettingsKt) read as
 * [SiteSettings], and the plain prefs "app_settings" that hold what start-up must read at once
 * ("dark_mode"). Variant 1 is the start-up helper that only asks for the region.
 */
open class SettingsRepository @JvmOverloads constructor(context: Context, val variant: Int = 0) {
    /**
     * The application context is kept, so a repository made from an activity doesn't hold that
     * activity; the given context is used only when it has none.
     */
    val context: Context = context.applicationContext ?: context

    /**
     * Resolved on first use rather than in the constructor, so creating a repository does no
     * DataStore work.
     */
    val dataStore: DataStore<Preferences> by lazy {
        BrowserSettingsKt.settingsDataStore.getValue(this.context, BrowserSettingsKt.settingsProperties[0])
            as DataStore<Preferences>
    }

    val prefs: SharedPreferences
        get() = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Each collection emits a fresh SiteSettings for every stored change; keys never written read
     * as SiteSettings' defaults.
     */
    val settings: Flow<SiteSettings>
        get() = dataStore.data.map { it.toSettings() }

    /**
     * The read and the write happen inside one DataStore edit, and DataStore runs edits one at a
     * time, so two concurrent updates can't overwrite each other's change. All fields are written
     * back, so after the first update every key holds a value, even where it is a default. Keys
     * outside SiteSettings, such as incognito or the target language, are left as they were.
     */
    suspend fun update(transform: (SiteSettings) -> SiteSettings) {
        dataStore.edit { prefs ->
            val next = transform(prefs.toPreferences().toSettings())
            prefs[JAVASCRIPT] = next.javaScriptEnabled
            prefs[BLOCK_POPUPS] = next.blockPopups
            prefs[DOH_ENABLED] = next.dohEnabled
            prefs[DOH_URL] = next.dohUrl
            prefs[DESKTOP_MODE] = next.desktopMode
            prefs[BLOCKED_DOMAINS] = next.blockedDomains
            prefs[NETWORK_MODE] = next.networkMode
            // The engine is saved by its enum constant name; a name that toSettings doesn't
            // recognise falls back to the default engine.
            prefs[SEARCH_ENGINE] = next.searchEngine.name
            prefs[DARK_MODE] = next.darkMode.key
            prefs[KEY_AD_BLOCK_ENABLED] = next.adBlockEnabled
            prefs[AD_BLOCK_WHITELIST] = next.adBlockWhitelist
            prefs[LOAD_IMAGES] = next.loadImages
            prefs[WEB_CONTENTS_DEBUGGING] = next.webContentsDebugging
            prefs[VPN_LINE_ID] = next.vpnLineId
        }
    }

    /**
     * Writes only the whitelist key and leaves the other settings untouched.
     */
    suspend fun saveAdBlockWhitelist(whitelist: Set<String>) {
        dataStore.edit { it[AD_BLOCK_WHITELIST] = whitelist }
    }

    /** The saved page-translation target language, or null when none was chosen. */
    suspend fun readTargetLanguage(): String? = dataStore.data.first()[TARGET_LANGUAGE]?.ifBlank { null }

    /** Compiles the user's own rules file (FilterUpdater.getIkunFile) in place of the lists. */
    fun useLocalRules() {
        // An absent or unreadable file ends the call without touching the loaded rules.
        val text = runCatching { FilterUpdater.getIkunFile(context).readText() }.getOrNull() ?: return
        AdBlockRules.loadGlobalRules(text, "local")
    }

    /** Mirrors the settings that start-up reads into the plain prefs and applies them. */
    suspend fun sync() {
        SettingsLoader(this, 1).invoke(kotlinx.coroutines.GlobalScope)
    }

    /** A non-null answer (the country code) means the device is in mainland China. */
    /** This installation's device id (a random UUID made on first use and kept in [prefs]). */
    fun getDeviceId(): String {
        // A blank stored id counts as none and is replaced.
        prefs.getString("device_id", null)?.takeIf { it.isNotBlank() }?.let { return it }
        val id = java.util.UUID.randomUUID().toString()
        prefs.edit().putString("device_id", id).apply()
        return id
    }

    /**
     * Checks the network country, the SIM country and the locale country in that order,
     * upper-cased; for example, network "us" and SIM "cn" give "CN". A missing TelephonyManager or
     * a telephony call that throws just drops that source, and with no CN match the answer is
     * null.
     */
    fun getChinaMainlandRegion(): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val countries = listOfNotNull(
            runCatching { tm?.networkCountryIso }.getOrNull(),
            runCatching { tm?.simCountryIso }.getOrNull(),
            Locale.getDefault().country,
        )
        return countries.map { it.uppercase(Locale.ROOT) }.firstOrNull { it == "CN" }
    }

    /**
     * Clears every key of the DataStore on the IO dispatcher, including keys outside SiteSettings;
     * the plain prefs, such as the device id, stay.
     */
    suspend fun clearAll() = withContext(Dispatchers.IO) { dataStore.edit { it.clear() } }

    companion object {
        const val PREFS_NAME = "app_settings"

        /**
         * These strings are the stored key names; renaming one leaves its saved value unread.
         */
        @JvmField val JAVASCRIPT = booleanPreferencesKey("javascript_enabled")
        @JvmField val BLOCK_POPUPS = booleanPreferencesKey("block_popups")
        @JvmField val DOH_ENABLED = booleanPreferencesKey("doh_enabled")
        @JvmField val DOH_URL = stringPreferencesKey("doh_url")
        @JvmField val DESKTOP_MODE = booleanPreferencesKey("desktop_mode")
        @JvmField val BLOCKED_DOMAINS = stringSetPreferencesKey("blocked_domains")
        @JvmField val NETWORK_MODE = stringPreferencesKey("network_mode")
        @JvmField val SEARCH_ENGINE = stringPreferencesKey("search_engine")
        @JvmField val DARK_MODE = stringPreferencesKey("dark_mode")
        @JvmField val KEY_AD_BLOCK_ENABLED = booleanPreferencesKey("ad_block_enabled")
        @JvmField val AD_BLOCK_WHITELIST = stringSetPreferencesKey("ad_block_whitelist")
        @JvmField val LOAD_IMAGES = booleanPreferencesKey("load_images")
        @JvmField val WEB_CONTENTS_DEBUGGING = booleanPreferencesKey("web_contents_debugging")
        @JvmField val VPN_LINE_ID = stringPreferencesKey("vpn_line_id")
        @JvmField val TARGET_LANGUAGE = stringPreferencesKey("translate_target_language")
        @JvmField val CHATGPT_MODEL = stringPreferencesKey("chatgpt_model")
        @JvmField val INCOGNITO = booleanPreferencesKey("incognito")
        @JvmField val MENU_VISIBLE = stringPreferencesKey("menu_visible")
        @JvmField val MENU_HIDDEN = stringPreferencesKey("menu_hidden")
        @JvmField val SECURE_DNS_MIGRATED = booleanPreferencesKey("secure_dns_migrated")

        /**
         * Each field takes its stored value or, when the key is missing, the value from a default
         * SiteSettings. Only the dark mode goes through DarkMode.fromKey, which is also passed
         * null for a missing key.
         */
        fun Preferences.toSettings(): SiteSettings {
            val d = SiteSettings()
            return SiteSettings(
                javaScriptEnabled = this[JAVASCRIPT] ?: d.javaScriptEnabled,
                blockPopups = this[BLOCK_POPUPS] ?: d.blockPopups,
                dohEnabled = this[DOH_ENABLED] ?: d.dohEnabled,
                dohUrl = this[DOH_URL] ?: d.dohUrl,
                desktopMode = this[DESKTOP_MODE] ?: d.desktopMode,
                blockedDomains = this[BLOCKED_DOMAINS] ?: d.blockedDomains,
                networkMode = this[NETWORK_MODE] ?: d.networkMode,
                searchEngine = SearchEngine.entries.firstOrNull { it.name == this[SEARCH_ENGINE] } ?: d.searchEngine,
                darkMode = DarkMode.fromKey(this[DARK_MODE]),
                adBlockEnabled = this[KEY_AD_BLOCK_ENABLED] ?: d.adBlockEnabled,
                adBlockWhitelist = this[AD_BLOCK_WHITELIST] ?: d.adBlockWhitelist,
                loadImages = this[LOAD_IMAGES] ?: d.loadImages,
                webContentsDebugging = this[WEB_CONTENTS_DEBUGGING] ?: d.webContentsDebugging,
                vpnLineId = this[VPN_LINE_ID] ?: d.vpnLineId,
            )
        }
    }
}

/** Whether browsing is private (DataStore "incognito"). */
val Preferences.incognito: Boolean
    get() = this[SettingsRepository.INCOGNITO] ?: false

/** BrowserApp reads the start-up settings under this name. */
typealias AppSettings = SettingsRepository
