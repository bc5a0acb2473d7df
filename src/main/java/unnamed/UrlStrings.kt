package unnamed

/** Url text as the home sites compare it. */
object UrlStrings {
    /** [url] without surrounding blanks and without its "#fragment"; [fallback] when nothing is left. */
    @JvmStatic
    fun simplify(url: String?, fallback: String): String =
        url?.trim()?.substringBefore('#')?.takeIf { it.isNotEmpty() } ?: fallback
}
