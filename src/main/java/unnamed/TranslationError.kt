package unnamed

/** Why a page translation failed; each has its own message. */
enum class TranslationError {
    MODEL_DOWNLOAD,
    NETWORK,
    OTHER,
}
