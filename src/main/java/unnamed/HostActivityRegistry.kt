package unnamed

/** The MainActivity that is started (between its onStart and onStop), for parts without an activity. */
object HostActivityRegistry {
    @Volatile
    @JvmStatic
    var host: MainHostCallbacks? = null
}
