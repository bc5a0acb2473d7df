package unnamed

/** Failure of a hand-written view binding (the site-settings sheet): a required view is missing. */
object ErrorHelper {
    @JvmStatic
    fun fail(message: String): Nothing = throw NullPointerException(message)
}
