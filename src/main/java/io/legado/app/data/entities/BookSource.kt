/*
 * Describes a book site by its address, name, group, enabled flag, search URL template and four
 * rule groups, and builds one from the site's JSON. Rule strings pass through the rule extension,
 * so a missing or blank one becomes null. A missing bookSourceUrl or bookSourceName becomes an
 * empty string, and a missing enabled becomes true.
 */
package io.legado.app.data.entities

import io.legado.app.data.entities.rule.BookInfoRule
import io.legado.app.data.entities.rule.ContentRule
import io.legado.app.data.entities.rule.SearchRule
import io.legado.app.data.entities.rule.TocRule
import io.legado.app.data.entities.rule.rule
import org.json.JSONObject

/**
 * A book site and the rules that read it. searchUrl holds {{key}} and {{page}}; relative URLs
 * resolve against bookSourceUrl.
 */
data class BookSource(
    var bookSourceUrl: String = "",
    var bookSourceName: String = "",
    var bookSourceGroup: String? = null,
    var enabled: Boolean = true,
    var searchUrl: String? = null,
    var ruleSearch: SearchRule = SearchRule(),
    var ruleBookInfo: BookInfoRule = BookInfoRule(),
    var ruleToc: TocRule = TocRule(),
    var ruleContent: ContentRule = ContentRule(),
) {
    companion object {
        fun fromJson(json: JSONObject): BookSource {
            // optJSONObject yields null for a missing or non-object group; rule accepts a null
            // receiver, so every field of such a group comes out null.
            val search = json.optJSONObject("ruleSearch")
            val info = json.optJSONObject("ruleBookInfo")
            val toc = json.optJSONObject("ruleToc")
            val content = json.optJSONObject("ruleContent")
            return BookSource(
                bookSourceUrl = json.optString("bookSourceUrl"),
                bookSourceName = json.optString("bookSourceName"),
                bookSourceGroup = json.rule("bookSourceGroup"),
                enabled = json.optBoolean("enabled", true),
                searchUrl = json.rule("searchUrl"),
                ruleSearch = SearchRule(
                    search.rule("bookList"), search.rule("name"), search.rule("author"),
                    search.rule("intro"), search.rule("bookUrl"),
                ),
                ruleBookInfo = BookInfoRule(info.rule("name"), info.rule("author"), info.rule("intro"), info.rule("tocUrl")),
                ruleToc = TocRule(toc.rule("chapterList"), toc.rule("chapterName"), toc.rule("chapterUrl"), toc.rule("nextTocUrl")),
                ruleContent = ContentRule(content.rule("content"), content.rule("nextContentUrl")),
            )
        }

        /**
         * Throws JSONException when text does not parse as a JSON object.
         */
        fun fromJson(text: String): BookSource = fromJson(JSONObject(text))
    }
}
