package unnamed

/** Which part of the page a collect takes: the visible part, or the whole page. */
enum class TranslationMode {
    VIEWPORT,
    FULL,
}
