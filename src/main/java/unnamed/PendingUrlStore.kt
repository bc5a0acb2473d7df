package unnamed

/** A URL handed to the browser before MainActivity existed; the next MainActivity.onCreate takes it over. */
object PendingUrlStore {
    @JvmStatic
    @Volatile
    var pendingUrl: String? = null
}
