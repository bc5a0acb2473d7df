package unnamed

/** Failure of a hand-written view binding: a required view is missing from its layout. */
object Diagnostics {
    @JvmStatic
    fun fail(message: String): Nothing = throw NullPointerException(message)
}
