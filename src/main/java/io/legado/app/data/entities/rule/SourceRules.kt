package io.legado.app.data.entities.rule

import org.json.JSONObject

/** How a search page lists its books. */
data class SearchRule(
    var bookList: String? = null,
    var name: String? = null,
    var author: String? = null,
    var intro: String? = null,
    var bookUrl: String? = null,
)

/** How a book page gives its details. */
data class BookInfoRule(
    var name: String? = null,
    var author: String? = null,
    var intro: String? = null,
    var tocUrl: String? = null,
)

/** How a table-of-contents page lists its chapters. */
data class TocRule(
    var chapterList: String? = null,
    var chapterName: String? = null,
    var chapterUrl: String? = null,
    var nextTocUrl: String? = null,
)

/** How a chapter page gives its text. */
data class ContentRule(
    var content: String? = null,
    var nextContentUrl: String? = null,
)

internal fun JSONObject?.rule(key: String): String? = this?.optString(key)?.takeIf { it.isNotBlank() }
