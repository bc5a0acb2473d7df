package com.renviro.app.ui

import androidx.appcompat.app.AppCompatDelegate
import com.renviro.browser.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import unnamed.DarkMode
import unnamed.SearchEngine
import unnamed.SettingsRepository
import unnamed.SiteSettings

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsActivityTest {
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private fun stored(activity: SettingsActivity): SiteSettings = runBlocking { activity.settingsRepo.settings.first() }

    @Test
    fun switchesSpinnersAndBlockedSitesAreSavedWhereTheBrowserReadsThem() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor("settings to load") { !activity.isLoading }
        val b = activity.binding

        b.switchJavaScript.performClick()
        b.switchDesktopMode.performClick()
        waitFor("switches to save") { !stored(activity).javaScriptEnabled && stored(activity).desktopMode }

        b.switchAnalytics.performClick()
        waitFor("consent to save") {
            activity.getSharedPreferences("analytics_consent", 0).getBoolean("enabled", false) == b.switchAnalytics.isChecked
        }


        b.editBlockedDomains.setText("https://Ads.Example.com/path\nnot a domain\n*.tracker.net")
        b.buttonSave.performClick()
        waitFor("blocked sites to save") { stored(activity).blockedDomains.isNotEmpty() }
        assertEquals(setOf("ads.example.com", "tracker.net"), stored(activity).blockedDomains)
        assertEquals("ads.example.com\ntracker.net", b.editBlockedDomains.text.toString())

        b.buttonAdblockLists.performClick()
        assertEquals(AdblockListsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // "off" keeps the light configuration, so the screen isn't recreated under the test
        b.spinnerSearchEngine.setSelection(SearchEngine.BING.ordinal)
        waitFor("engine to save") { stored(activity).searchEngine == SearchEngine.BING }
        b.spinnerDarkMode.setSelection(DarkMode.OFF.ordinal)
        waitFor("dark mode to save") {
            activity.getSharedPreferences(SettingsRepository.PREFS_NAME, 0).getString("dark_mode", null) == "off"
        }
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(DarkMode.OFF, stored(activity).darkMode)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun savingANewSecureDnsServerRestartsTheEchProxyAndTheSameOneDoesNot() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor("settings to load") { !activity.isLoading }
        val b = activity.binding
        if (!b.switchDoh.isChecked) b.switchDoh.performClick()
        waitFor("secure DNS on") { stored(activity).dohEnabled }
        val app = activity.application

        b.editDohUrl.setText(" https://127.0.0.1:1/dns-query ")
        b.buttonSave.performClick()
        var restart: android.content.Intent? = null
        waitFor("the proxy to restart") { restart = shadowOf(app).nextStartedService; restart != null }
        assertEquals("https://127.0.0.1:1/dns-query", stored(activity).dohUrl)
        assertEquals(com.renviro.app.ech.EchDaemonService.ACTION_RESTART_ECH, restart?.action)

        b.buttonSave.performClick()
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun clearHistoryEmptiesTheHistoryTable() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor("settings to load") { !activity.isLoading }
        runBlocking { activity.dataRepo.addHistory("https://a.example/", "A") }
        activity.binding.buttonClearHistory.performClick()
        waitFor("history to clear") { runBlocking { activity.dataRepo.queryHistory(10).isEmpty() } }
        waitFor("toast") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.history_cleared_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
