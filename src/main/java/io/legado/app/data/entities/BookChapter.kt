package io.legado.app.data.entities

/** One entry of a book's table of contents. */
data class BookChapter(
    var url: String = "",
    var title: String = "",
    var index: Int = 0,
    var isVolume: Boolean = false,
    var bookUrl: String = "",
)
