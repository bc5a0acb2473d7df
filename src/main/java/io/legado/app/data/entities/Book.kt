package io.legado.app.data.entities

/** A book as a source describes it: where it is, its table of contents and what it is called. */
data class Book(
    var bookUrl: String = "",
    var tocUrl: String = "",
    var origin: String = "",
    var originName: String = "",
    var name: String = "",
    var author: String = "",
    var intro: String? = null,
)
