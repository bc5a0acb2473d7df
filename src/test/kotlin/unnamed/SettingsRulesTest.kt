/*
 * Covers several settings rules: syncing dark mode from the DataStore to the plain prefs and to
 * AppCompatDelegate, cleaning a blocked-domain list, removing a site from the whitelist, and
 * reading stored menu layouts. Only the dark-mode test touches the repository. It writes straight
 * to the DataStore and then runs sync through a helper that keeps the main looper turning.
 */
package unnamed

import androidx.appcompat.app.AppCompatDelegate
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsRulesTest {
    /** Runs sync off the main thread (it applies the night mode on Main) while idling the main looper. */
    private fun sync(repo: SettingsRepository) {
        // sync runs on IO in GlobalScope while this thread idles the main looper every 5 ms, so
        // work sync posts to Main can run. check throws if the job is still running after 10
        // seconds.
        val job = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { repo.sync() }
        val deadline = System.currentTimeMillis() + 10_000
        while (!job.isCompleted) {
            check(System.currentTimeMillis() < deadline) { "sync did not finish" }
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
    }

    @Test
    fun syncMirrorsDarkModeToThePrefsStartUpReadsAndAnUnknownValueFollowsTheSystem() {
        com.renviro.app.forgetOpenActivities() // activities of earlier tests would be recreated on a gone looper
        com.renviro.app.freshSettingsDataStore()
        val repo = AppSettings(RuntimeEnvironment.getApplication())
        // The value goes straight into the DataStore, so only sync can carry it to the prefs and
        // the night mode.
        runBlocking { repo.dataStore.edit { it[SettingsRepository.DARK_MODE] = "off" } }
        sync(repo)
        assertEquals("off", repo.prefs.getString("dark_mode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        // An unknown key reads back as FOLLOW_SYSTEM, and sync then writes follow_system rather
        // than the raw value.
        runBlocking { repo.dataStore.edit { it[SettingsRepository.DARK_MODE] = "purple" } }
        assertEquals(DarkMode.FOLLOW_SYSTEM, runBlocking { repo.settings.first() }.darkMode)
        sync(repo)
        assertEquals("follow_system", repo.prefs.getString("dark_mode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        assertEquals(DarkMode.FOLLOW_SYSTEM, DarkMode.fromKey(null))
    }

    @Test
    fun blockedDomainEntriesAreCleanedAndBadOnesDropped() {
        // Commas, spaces and newlines all separate entries. Example.COM is lowercased, the URL
        // keeps only its host, and *. and the outer dots are stripped. bad_host, localhost and
        // -x.com are dropped.
        val parsed = DomainMatcher.parse("Example.COM, http://news.site.org:8080/x  *.ads.net\n.lead.dot.\nbad_host\nlocalhost\n-x.com")
        assertEquals(setOf("example.com", "news.site.org", "ads.net", "lead.dot"), parsed)
        // A subdomain matches its entry. badexample.com does not match example.com, and a null
        // host matches nothing.
        assertTrue(DomainMatcher.matches("cdn.ads.net", parsed))
        assertFalse(DomainMatcher.matches("badexample.com", parsed))
        assertFalse(DomainMatcher.matches(null, parsed))
    }

    @Test
    fun unwhitelistingASiteRemovesTheEntriesThatLetItThrough() {
        val whitelist = setOf("example.com", "news.example.com", "other.org")
        // The padded, mixed-case host is trimmed and lowercased. Removing it drops both its own
        // entry and the parent example.com, since either would let it through.
        assertEquals(setOf("other.org"), SiteWhitelist.remove(" News.Example.com ", whitelist))
        assertEquals(setOf("other.org"), SiteWhitelist.remove("example.com", setOf("example.com", "other.org")))
    }

    @Test
    fun storedMenuListsAreReadWithUnknownNamesDroppedAndNewItemsShown() {
        assertEquals(MenuLayouts.defaultLayout, MenuLayouts.parse("", " "))
        // NOPE is dropped and the second HISTORY is ignored. SETTINGS appears in both lists but
        // stays visible, so only NIGHT is hidden. The last assertion shows every NavigationEvent
        // ends up in exactly one list, so events named in neither list are added to the visible
        // list.
        val layout = MenuLayouts.parse("HISTORY,NOPE,HISTORY,SETTINGS", "SETTINGS,NIGHT")
        assertEquals(listOf(NavigationEvent.HISTORY, NavigationEvent.SETTINGS), layout.visibleItems.take(2))
        assertEquals(listOf(NavigationEvent.NIGHT), layout.hiddenItems)
        assertEquals(NavigationEvent.entries.size, layout.visibleItems.size + layout.hiddenItems.size)
    }
}
