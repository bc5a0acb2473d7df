/*
 * Reloads sites on the edit screen, using the user scope only when the account type is "user", and
 * applies changes after 350 ms.
 */
package unnamed

import com.renviro.app.ui.EditHomeSiteActivity
import kotlinx.coroutines.delay

class HomeSiteRefresher(private val activity: EditHomeSiteActivity) {
    suspend fun refresh() {
        val isUser = activity.accountType == "user"
        activity.refreshSites(isUser)
    }

    suspend fun applyAfterDelay() {
        delay(350L)
        activity.applyChanges()
    }
}
