package unnamed

/** Cache key of one translated text: the language pair and the text. */
data class TranslationKey(val sourceLang: String, val targetLang: String, val text: String)
