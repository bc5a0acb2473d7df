package unnamed

/** Reports a state the code holds to be unreachable. */
object ErrorReporter {
    @JvmStatic
    fun impossible(message: String): Nothing = throw AssertionError(message)
}
