package unnamed

import com.renviro.app.MainActivity

/** A task MainActivity posts on its root view: kind 4 saves the tabs. */
class DelayedSyncTask(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 4) activity.saveTabs()
    }
}
