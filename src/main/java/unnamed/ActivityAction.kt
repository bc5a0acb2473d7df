package unnamed

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.renviro.app.data.HistoryEntity
import com.renviro.app.ui.HistoryActivity
import kotlinx.coroutines.launch

/**
 * A history row's callbacks of MixedRowAdapter: kind 0 opens the visit's page in MainActivity and
 * closes the history screen, kind 1 deletes the visit and reloads the list.
 */
class ActivityAction(private val activity: HistoryActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        val entry = item as HistoryEntity
        if (kind == 0) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(entry.url)).setClassName(activity, "com.renviro.app.MainActivity"))
            activity.finish()
        } else {
            activity.lifecycleScope.launch {
                activity.dataRepo.deleteHistory(entry.id)
                activity.reloadHistory()
            }
        }
    }
}
