package unnamed

/** Where a tab's page translation stands. */
enum class TranslationStatus {
    COLLECTING,
    TRANSLATING,
    TRANSLATED,
}
