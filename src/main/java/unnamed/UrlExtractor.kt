package unnamed

/** Finds the link in text shared to the browser (ACTION_SEND). */
object UrlExtractor {
    /** The first http(s) link in a text: scheme, then everything up to white space. */
    @JvmField
    val urlRegex = Regex("https?://\\S+", RegexOption.IGNORE_CASE)

    /** Punctuation that ends a sentence around a link rather than belonging to it. */
    @JvmField
    val trailingChars = charArrayOf('.', ',', ';', ':', '!', '?', ')', ']', '}', '>', '"', '\'', '。', '，', '；', '！', '？', '）', '」', '》')
}
