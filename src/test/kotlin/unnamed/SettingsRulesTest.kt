package unnamed

import androidx.appcompat.app.AppCompatDelegate
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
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
    @Test
    fun syncMirrorsDarkModeToThePrefsStartUpReadsAndAnUnknownValueFollowsTheSystem() = runBlocking {
        val repo = AppSettings(RuntimeEnvironment.getApplication())
        repo.dataStore.edit { it[SettingsRepository.DARK_MODE] = "off" }
        repo.sync()
        assertEquals("off", repo.prefs.getString("dark_mode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        repo.dataStore.edit { it[SettingsRepository.DARK_MODE] = "purple" }
        assertEquals(DarkMode.FOLLOW_SYSTEM, repo.settings.first().darkMode)
        repo.sync()
        assertEquals("follow_system", repo.prefs.getString("dark_mode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        assertEquals(DarkMode.FOLLOW_SYSTEM, DarkMode.fromKey(null))
    }

    @Test
    fun blockedDomainEntriesAreCleanedAndBadOnesDropped() {
        val parsed = DomainMatcher.parse("Example.COM, http://news.site.org:8080/x  *.ads.net\n.lead.dot.\nbad_host\nlocalhost\n-x.com")
        assertEquals(setOf("example.com", "news.site.org", "ads.net", "lead.dot"), parsed)
        assertTrue(DomainMatcher.matches("cdn.ads.net", parsed))
        assertFalse(DomainMatcher.matches("badexample.com", parsed))
        assertFalse(DomainMatcher.matches(null, parsed))
    }

    @Test
    fun storedMenuListsAreReadWithUnknownNamesDroppedAndNewItemsShown() {
        assertEquals(MenuLayouts.defaultLayout, MenuLayouts.parse("", " "))
        val layout = MenuLayouts.parse("HISTORY,NOPE,HISTORY,SETTINGS", "SETTINGS,NIGHT")
        assertEquals(listOf(NavigationEvent.HISTORY, NavigationEvent.SETTINGS), layout.visibleItems.take(2))
        assertEquals(listOf(NavigationEvent.NIGHT), layout.hiddenItems)
        assertEquals(NavigationEvent.entries.size, layout.visibleItems.size + layout.hiddenItems.size)
    }
}
