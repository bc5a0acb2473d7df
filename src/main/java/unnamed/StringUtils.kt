package unnamed

/** Text helpers of the app that the Kotlin standard library has under no name. */
object StringUtils {
    /** [text] cut to at most [maxLength] characters. */
    @JvmStatic
    fun truncate(maxLength: Int, text: String): String =
        if (text.length <= maxLength) text else text.substring(0, maxLength)

    /** [text] up to the first [delimiter], or all of it when there is none. */
    @JvmStatic
    fun substringBefore(text: String, delimiter: Char): String = text.substringBefore(delimiter)
}
