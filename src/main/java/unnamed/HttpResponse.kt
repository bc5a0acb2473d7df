package unnamed

/** One GET of the line prober: the body read (capped), its error, the status code and the time taken. */
internal data class HttpResponse(val body: String, val error: String?, val code: Int, val elapsed: Long)
