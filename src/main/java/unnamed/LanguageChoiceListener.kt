package unnamed

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The page-translation target language list (NovelSuspendTask 15): a tap closes the dialog and
 * saves the picked code (NovelSuspendTask 14), which then goes to [callback].
 */
class LanguageChoiceListener(
    private val codes: List<String>,
    private val activity: AppCompatActivity,
    private val prefs: SettingsRepository,
    private val callback: Function1<Any?, Any?>,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val code = codes.getOrNull(which) ?: return
        @Suppress("UNCHECKED_CAST")
        val save = NovelSuspendTask(prefs, code, callback, null, 14) as suspend CoroutineScope.() -> Unit
        activity.lifecycleScope.launch(block = save)
    }
}
