/*
 * Tests SettingsActivity from the screen to storage. Switches, spinners and text fields are saved
 * to the SettingsRepository DataStore or to shared preferences, and buttons start the expected
 * activities or the ECH restart service. Dialogs reset traffic counters, pick a translation
 * language and clear history. Each test builds the activity, waits until isLoading is false, acts
 * through binding, and then polls what was stored. Saves finish off the main thread, so polling
 * idles the main looper between checks.
 */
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
    /**
     * Polls the condition for up to 10 seconds and fails with the named condition on timeout. Each
     * pass idles the main looper so UI work posted by a save runs, then sleeps 10 ms.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    // The settings DataStore outlives a test's application; each test starts from no settings.
    @org.junit.Before
    @org.junit.After
    fun noSettings() {
        // Clears the settings before and after each test.
        runBlocking { SettingsRepository(org.robolectric.RuntimeEnvironment.getApplication()).clearAll() }
    }

    /**
     * Blocks for the settings flow's first emission, which is the currently saved state.
     */
    private fun stored(activity: SettingsActivity): SiteSettings = runBlocking { activity.settingsRepo.settings.first() }

    @Test
    fun switchesSpinnersAndBlockedSitesAreSavedWhereTheBrowserReadsThem() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor("settings to load") { !activity.isLoading }
        val b = activity.binding

        // Each click flips the loaded value. The wait below shows that, with no settings stored,
        // JavaScript starts on and desktop mode starts off.
        b.switchJavaScript.performClick()
        b.switchDesktopMode.performClick()
        waitFor("switches to save") { !stored(activity).javaScriptEnabled && stored(activity).desktopMode }

        b.switchAnalytics.performClick()
        // Compares the consent flag with the switch's state after the click, whatever it started
        // as.
        waitFor("consent to save") {
            activity.getSharedPreferences("analytics_consent", 0).getBoolean("enabled", false) == b.switchAnalytics.isChecked
        }


        // Three lines go in. The capitalised url with a path becomes ads.example.com, "not a
        // domain" is dropped, and the wildcard prefix is stripped to leave tracker.net.
        b.editBlockedDomains.setText("https://Ads.Example.com/path\nnot a domain\n*.tracker.net")
        b.buttonSave.performClick()
        waitFor("blocked sites to save") { stored(activity).blockedDomains.isNotEmpty() }
        assertEquals(setOf("ads.example.com", "tracker.net"), stored(activity).blockedDomains)
        // After saving, the field is rewritten with the normalised domains, one per line.
        assertEquals("ads.example.com\ntracker.net", b.editBlockedDomains.text.toString())

        b.buttonAdblockLists.performClick()
        assertEquals(AdblockListsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // "off" keeps the light configuration, so the screen isn't recreated under the test
        b.spinnerSearchEngine.setSelection(SearchEngine.BING.ordinal)
        // The spinner is set by enum ordinal, so its items follow the SearchEngine order.
        waitFor("engine to save") { stored(activity).searchEngine == SearchEngine.BING }
        b.spinnerDarkMode.setSelection(DarkMode.OFF.ordinal)
        waitFor("dark mode to save") {
            // Dark mode is also written to the preferences file named by PREFS_NAME as "off",
            // besides the DataStore value checked below.
            activity.getSharedPreferences(SettingsRepository.PREFS_NAME, 0).getString("dark_mode", null) == "off"
        }
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(DarkMode.OFF, stored(activity).darkMode)
        // The default night mode is process-wide, so the test restores it to follow-system.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun savingANewSecureDnsServerRestartsTheEchProxyAndTheSameOneDoesNot() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor("settings to load") { !activity.isLoading }
        val b = activity.binding
        // Clicks only if the switch is off, because performClick toggles it.
        if (!b.switchDoh.isChecked) b.switchDoh.performClick()
        waitFor("secure DNS on") { stored(activity).dohEnabled }
        val app = activity.application

        // The surrounding spaces are trimmed before storing, as the check on the stored url shows.
        b.editDohUrl.setText(" https://127.0.0.1:1/dns-query ")
        b.buttonSave.performClick()
        var restart: android.content.Intent? = null
        // Each pass takes the next started service from the queue until one appears.
        waitFor("the proxy to restart") { restart = shadowOf(app).nextStartedService; restart != null }
        assertEquals("https://127.0.0.1:1/dns-query", stored(activity).dohUrl)
        assertEquals(com.renviro.app.ech.EchDaemonService.ACTION_RESTART_ECH, restart?.action)

        // Saving the same url again starts no service. The 50 idle-and-sleep rounds give any
        // asynchronous start time to happen first.
        b.buttonSave.performClick()
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun theDnsButtonSavesTheServerAndListAndTheOtherButtonsOpenTheirScreens() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor("settings to load") { !activity.isLoading }
        val b = activity.binding
        b.editDohUrl.setText("https://127.0.0.1:2/dns-query")
        b.editBlockedDomains.setText("Ads.Example.com\nnot a domain")
        b.saveDnsButton.performClick()
        // The DNS save button is disabled straight after the click and enabled again once the save
        // finishes.
        assertFalse(b.saveDnsButton.isEnabled)
        var restart: android.content.Intent? = null
        waitFor("the proxy to restart") { restart = shadowOf(activity.application).nextStartedService; restart != null }
        waitFor("the button back") { b.saveDnsButton.isEnabled }
        assertEquals("https://127.0.0.1:2/dns-query", stored(activity).dohUrl)
        // This button normalises the blocked list the same way the main save does.
        assertEquals(setOf("ads.example.com"), stored(activity).blockedDomains)
        assertEquals("ads.example.com", b.editBlockedDomains.text.toString())

        // Clicks the button and returns the next started activity's intent, or null if none
        // started.
        fun opens(button: android.view.View): android.content.Intent? {
            button.performClick()
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals(EchLogActivity::class.java.name, opens(b.buttonEchLog)?.component?.className)
        assertEquals(FeedbackActivity::class.java.name, opens(b.buttonFeedback)?.component?.className)
        assertEquals(CustomizeMenuActivity::class.java.name, opens(b.buttonCustomizeMenu)?.component?.className)
        // Here the browser is the only one, so already the default: only the system screen opens.
        assertEquals(android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, opens(b.buttonDefaultBrowser)?.action)
        // The browser is already the default, so no default-browser request is made.
        assertFalse(activity.defaultBrowserRequested)
        // The browser-home button starts an intent carrying the home url in extra_open_url and
        // finishes the settings screen.
        val home = opens(b.buttonBrowserHome)!!
        assertEquals("https://browser.example/", home.getStringExtra("extra_open_url"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun trafficResetAndTheTranslationLanguageGoThroughTheirDialogs() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor("settings to load") { !activity.isLoading }
        val traffic = activity.getSharedPreferences("traffic_reset_test", 0)
        // Points TrafficStats at a preferences file used only by this test.
        unnamed.TrafficStats.prefs.set(traffic)
        unnamed.TrafficStats.todayUp.set(10); unnamed.TrafficStats.totalDown.set(30)
        // The counters are non-zero, with the upload base at 500 and its offset at 0.
        unnamed.TrafficStats.baseUp.set(500); unnamed.TrafficStats.offsetUp.set(0)

        activity.binding.buttonResetVpnTraffic.performClick()
        val confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val after = unnamed.TrafficStats.snapshot()
        assertEquals(listOf(0L, 0L, 0L), listOf(after.todayUp, after.totalDown, after.sessionUp))
        // Resetting zeroes the visible counters and stores the current base, 500, as offset_up.
        assertEquals(500L, traffic.getLong("offset_up", -1))

        activity.binding.buttonTranslateLanguage.performClick()
        // Waits until a new dialog, the language list, has replaced the confirmation.
        waitFor("the language list") { org.robolectric.shadows.ShadowDialog.getLatestDialog() !== confirm }
        val list = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // The list position clicked is the index of "ja" in TranslationCatalog.codes, so the list
        // order must match codes.
        val japanese = unnamed.TranslationCatalog.codes.indexOf("ja")
        list.performItemClick(list, japanese, japanese.toLong())
        waitFor("the language to save") { runBlocking { activity.settingsRepo.readTargetLanguage() } == "ja" }
        // The button label is the language label formatted into settings_translate_language.
        waitFor("the button to show it") { activity.binding.buttonTranslateLanguage.text.toString() == activity.getString(R.string.settings_translate_language, activity.getString(unnamed.TranslationCatalog.labelRes("ja"))) }
    }

    @Test
    fun clearHistoryEmptiesTheHistoryTable() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor("settings to load") { !activity.isLoading }
        // Seeds one history row so the clear has something to remove.
        runBlocking { activity.dataRepo.addHistory("https://a.example/", "A") }
        activity.binding.buttonClearHistory.performClick()
        waitFor("history to clear") { runBlocking { activity.dataRepo.queryHistory(10).isEmpty() } }
        waitFor("toast") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.history_cleared_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // Clearing history keeps the settings screen open.
        assertFalse(activity.isFinishing)
    }
}
