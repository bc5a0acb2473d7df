package unnamed

/** The texts of one translate call, in input order, and whether the call downloaded the model. */
class TranslationResult(
    val sourceLang: String,
    val targetLang: String,
    val texts: List<String>,
    val modelDownloaded: Boolean,
)
