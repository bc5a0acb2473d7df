/*
 * Passes each state emitted by the activity's view model to its render method, inside
 * repeatWhileStarted.
 */
package unnamed

import com.renviro.app.ui.novel.NovelActivity

class NovelStateCollector(
    private val activity: NovelActivity
) {

    suspend fun observe() {
        repeatWhileStarted(activity) {
            activity.viewModel
                .state
                .collect { s ->
                    activity.render(s)
                }
        }
    }
}
