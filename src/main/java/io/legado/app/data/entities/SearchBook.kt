package io.legado.app.data.entities

/** One search hit: a book found on a source. */
data class SearchBook(
    var bookUrl: String = "",
    var origin: String = "",
    var originName: String = "",
    var name: String = "",
    var author: String = "",
    var intro: String? = null,
    var tocUrl: String = "",
) {
    fun toBook(): Book =
        Book(bookUrl = bookUrl, tocUrl = tocUrl, origin = origin, originName = originName, name = name, author = author, intro = intro)
}
