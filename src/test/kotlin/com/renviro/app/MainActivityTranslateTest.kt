/*
 * Drives MainActivity's translate menu item under Robolectric, with PageScriptWebView answering
 * the page-script calls so each test can read the page's texts after a translation, a restore or a
 * drain. Each test sets the network kind, opens a page through startedOnAPage, acts on the menu
 * item or its dialogs, then polls with waitFor until the translation status or the item's label
 * settles before it asserts. Every activity launched is recorded in controllers so that finish()
 * can tear it down after the test.
 */
package com.renviro.app

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import java.time.Duration
import androidx.appcompat.app.AlertDialog
import androidx.datastore.preferences.core.edit
import com.renviro.browser.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import unnamed.NavigationEvent
import unnamed.SettingsRepository
import unnamed.TextTranslator
import unnamed.TranslationCatalog
import unnamed.TranslationStatus

/** Page translation from the main menu's translate item (tap, long press), on a page whose script the test host answers. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScriptWebView::class])
class MainActivityTranslateTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance of this class for each test, so this list only ever holds the
     * controllers launched by one test.
     */
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    // Own browser.db; and the settings DataStore is one per JVM, so no target language is left from other tests.
    @Before
    fun fresh() {
        freshAppDatabase()
        runBlocking { SettingsRepository(context).dataStore.edit { it.remove(SettingsRepository.TARGET_LANGUAGE) } }
        // PageScriptWebView copies this list on its first script call, so it has to be set before
        // the page loads; the Chinese test overrides it before calling startedOnAPage.
        PageScriptWebView.pageTexts = listOf("Hello world", "A second line")
    }

    @After
    fun finish() {
        // runCatching lets the remaining controllers still be torn down when one pause, stop or
        // destroy throws.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
    }

    private fun network(metered: Boolean) {
        // A mobile connection models the metered case and Wi-Fi the unmetered one; the tests
        // expect the download question only on the mobile one.
        val type = if (metered) ConnectivityManager.TYPE_MOBILE else ConnectivityManager.TYPE_WIFI
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
    }

    private fun startedOnAPage(): MainActivity {
        // Idles the main looper after launch so that startup work posted there has run before the
        // address is entered.
        val a = launchMain().also { controllers.add(it) }.get().also { ShadowLooper.idleMainLooper() }
        a.onAddressEntered("https://example.com/page")
        // Loading the address, and the script replies that PageScriptWebView posts to the main
        // looper, only run once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    private fun waitFor(condition: () -> Boolean) = waitThenIdle(condition)

    private fun MainActivity.item() = browserMenu.getItemView(NavigationEvent.TRANSLATE_PAGE)!!
    private fun MainActivity.label() = item().findViewById<TextView>(R.id.menu_action_label).text.toString()
    private fun MainActivity.page() = Shadow.extract<PageScriptWebView>(getCurrentWebView())
    /**
     * Null when the current tab has no entry in the manager's tabs, which is the state expected
     * after a restore or a declined download.
     */
    private fun MainActivity.status() = translationManager.tabs[session.currentTab().id]?.status

    @Test
    fun theItemTranslatesThePageAndShowsTheOriginalAgain() {
        network(metered = false)
        val a = startedOnAPage()
        // With no target language saved, the label is expected to name English.
        waitFor { a.label() == a.getString(R.string.menu_grid_translate_to, a.getString(TranslationCatalog.labelRes("en"))) }

        a.item().performClick()
        waitFor { a.status() == TranslationStatus.TRANSLATED }
        // The bracketed target code before each text is what the test expects the translation to
        // produce; PageScriptWebView's apply writes each returned text into the slot named by its
        // id.
        assertEquals(listOf("[en] Hello world", "[en] A second line"), a.page().texts)
        waitFor { a.label() == a.getString(R.string.menu_grid_show_original) }

        a.item().performClick()
        // The second click restores: PageScriptWebView puts back the original text at every index
        // it had sent, then forgets those indexes.
        waitFor { a.status() == null }
        assertEquals(listOf("Hello world", "A second line"), a.page().texts)
        // Formatting the label with an empty language name gives its text up to the name, so
        // startsWith matches whatever language is shown, as long as the name ends the format
        // string.
        waitFor { a.label().startsWith(a.getString(R.string.menu_grid_translate_to, "")) }
    }

    @Test
    fun textAddedToATranslatedPageIsTranslatedByTheNextDrain() {
        network(metered = false)
        val a = startedOnAPage()
        a.item().performClick()
        waitFor { a.status() == TranslationStatus.TRANSLATED }
        // The added text gets index 2, which no collect has marked as sent, so only the next
        // drainPending call returns it.
        a.page().addText("Loaded later")
        // Moves the main looper's clock forward 2.6 seconds so that delayed work posted there,
        // such as a scheduled drain, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
        waitFor { a.page().texts.last() == "[en] Loaded later" }
        assertEquals(listOf("[en] Hello world", "[en] A second line", "[en] Loaded later"), a.page().texts)
    }

    @Test
    fun aLongPressChoosesTheTargetLanguageSavesItAndTranslatesIntoIt() {
        network(metered = false)
        val a = startedOnAPage()
        a.item().performLongClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val fr = TranslationCatalog.codes.indexOf("fr")
        // Clicks the row at the position of fr in the catalog's codes, so the dialog's rows are
        // expected to follow that order.
        list.performItemClick(list.adapter.getView(fr, null, list), fr, 0)

        waitFor { a.status() == TranslationStatus.TRANSLATED }
        assertEquals(listOf("[fr] Hello world", "[fr] A second line"), a.page().texts)
        // The choice is expected to be stored as the new target language, not just used for this
        // one translation.
        assertEquals("fr", runBlocking { a.settingsRepo.readTargetLanguage() })
    }

    @Test
    fun onAMeteredNetworkTheDownloadIsAskedAndDecliningLeavesThePage() {
        network(metered = true)
        val a = startedOnAPage()
        a.item().performClick()
        // The question dialog appears asynchronously, so the wait checks that it is showing, not
        // only that it has been created.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.translate_metered_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // Declining leaves no tab entry and applies nothing, so the page keeps its original texts.
        waitFor { a.status() == null }
        assertEquals(listOf("Hello world", "A second line"), a.page().texts)
        assertTrue(a.label().startsWith(a.getString(R.string.menu_grid_translate_to, "")))
    }

    @Test
    fun aChinesePageIsTranslatedFromChinese() {
        network(metered = false)
        PageScriptWebView.pageTexts = listOf("你好世界", "第二行")
        val a = startedOnAPage()
        a.item().performClick()
        waitFor { a.status() == TranslationStatus.TRANSLATED }
        // source is the language detected for the page; with the Chinese texts it is expected to
        // be zh while the target stays en.
        assertEquals("zh", a.translationManager.tabs[a.session.currentTab().id]!!.source)
        assertEquals(listOf("[en] 你好世界", "[en] 第二行"), a.page().texts)
    }

    @Test
    fun onAMeteredNetworkOneYesTranslates() {
        network(metered = true)
        val a = startedOnAPage()
        a.item().performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { a.status() == TranslationStatus.TRANSLATED }
        val message = a.getString(R.string.translate_metered_message)
        // Counting the shown dialogs that carry the metered message checks that the question is
        // asked once and not again after the positive answer.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message })
    }

    @Test
    fun aSecondTranslationOfTheSameTextComesFromTheCache() {
        network(metered = false)
        val a = startedOnAPage()
        a.item().performClick()
        waitFor { a.status() == TranslationStatus.TRANSLATED }
        a.item().performClick()
        // Waits for both the cleared status and the reset label so that the third click starts a
        // fresh translation rather than another restore.
        waitFor { a.status() == null && a.label().startsWith(a.getString(R.string.menu_grid_translate_to, "")) }

        a.item().performClick()
        waitFor { a.status() == TranslationStatus.TRANSLATED }
        assertEquals(listOf("[en] Hello world", "[en] A second line"), a.page().texts)
        // After the restore, collect sends both texts again; 2 hits means each of the two texts
        // was answered from the translator's cache on the second pass.
        assertEquals(2, (a.translationManager.translator as TextTranslator).cache.hitCount())
    }
}
