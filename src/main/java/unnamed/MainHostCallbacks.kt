package unnamed

import com.renviro.app.MainActivity

/** What HostActivityRegistry holds while MainActivity is started: the activity itself. */
class MainHostCallbacks(@JvmField val activity: MainActivity)
