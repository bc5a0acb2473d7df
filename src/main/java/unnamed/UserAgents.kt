package unnamed

/** The user-agent strings of the two page modes. */
object UserAgents {
    /** Desktop mode sends the given desktop Chrome UA unchanged. */
    @JvmStatic
    fun forDesktop(chromeUa: String): String = chromeUa

    /** Mobile mode keeps the platform WebView UA. */
    @JvmStatic
    fun forMobile(platformUa: String): String = platformUa
}
