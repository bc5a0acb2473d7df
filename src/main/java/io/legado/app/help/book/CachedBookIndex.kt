package io.legado.app.help.book

/** A book found in the chapter cache, with how many of its chapters are cached. */
data class CachedBookIndex(
    val bookUrl: String,
    val tocUrl: String,
    val origin: String,
    val originName: String,
    val name: String,
    val author: String,
    val intro: String,
    val chapterTotal: Int,
    val chapterCached: Int,
    val updatedAt: Long,
)
