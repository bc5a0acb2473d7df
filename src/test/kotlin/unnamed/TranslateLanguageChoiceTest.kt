/*
 * Checks the target-language chooser started by NovelSuspendTask. The dialog lists
 * TranslationCatalog's codes by their label strings and pre-checks the language saved in
 * SettingsRepository. A pick dismisses the dialog, saves the new code and passes it to the
 * callback.
 */
package unnamed

import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TranslateLanguageChoiceTest {
    @Test
    fun theChooserChecksTheSavedLanguageAndSavesTheNewPick() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val repo = SettingsRepository(activity)
        // Saves ja first so the chooser has a stored choice to check.
        runBlocking { repo.dataStore.edit { it[SettingsRepository.TARGET_LANGUAGE] = "ja" } }
        val picked = ArrayList<Any?>()
        // Records each value the chooser hands on, so the test sees both that a pick arrived and
        // that exactly one did.
        val callback: (Any?) -> Any? = { picked.add(it) }

        @Suppress("UNCHECKED_CAST")
        activity.lifecycleScope.launch(block = NovelSuspendTask(repo, activity, callback, null, 15) as suspend CoroutineScope.() -> Unit)
        // The dialog appears asynchronously, so the test waits until Robolectric records it before
        // reading its list.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list: ListView = dialog.listView
        val codes = TranslationCatalog.codes
        assertEquals(codes.indexOf("ja"), list.checkedItemPosition)
        // Items are the label strings from TranslationCatalog.labelRes, at the same positions as
        // codes.
        assertEquals(activity.getString(TranslationCatalog.labelRes("ja")), list.adapter.getItem(codes.indexOf("ja")))

        // Picking French closes the chooser, saves the code and hands it on.
        list.performItemClick(list.adapter.getView(codes.indexOf("fr"), null, list), codes.indexOf("fr"), 0)
        waitUntil { picked.isNotEmpty() }
        assertEquals(listOf<Any?>("fr"), picked)
        assertEquals("fr", runBlocking { repo.readTargetLanguage() })
        assertEquals(false, dialog.isShowing)
    }
}
