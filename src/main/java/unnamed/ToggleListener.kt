package unnamed

import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.renviro.app.MainActivity
import kotlinx.coroutines.launch

/**
 * The reward sheet's reminder switch: stores the choice through the reward repository and
 * (re)schedules the reminder (SiteCoroutine kind 1), on the activity's scope.
 */
class ToggleListener(private val activity: MainActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val repository = activity.rewardRepository ?: return
        activity.lifecycleScope.launch {
            SiteCoroutine(1, isChecked, activity, repository).invokeSuspend()
        }
    }
}
