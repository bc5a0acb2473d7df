package unnamed

/** A music source a loaded source script declared ("kw", "tx", ...) with the qualities it serves. */
data class SourceEntry(val source: String, val qualities: List<String>)

/** A source script offered for loading: its address, and whether it is fetched at run time. */
data class SourceCandidate(val script: String, val isRuntime: Boolean)
