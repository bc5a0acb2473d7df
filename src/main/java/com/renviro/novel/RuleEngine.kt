package com.renviro.novel

import com.script.ScriptBindings
import com.script.rhino.RhinoScriptEngine
import org.jsoup.nodes.Element

/**
 * The source rules the engine applies to a page:
 * - `a||b`: the first alternative that gives a non-blank value;
 * - `selector@attr`: a CSS selector (blank = the element itself) and what to read from the hit:
 *   text, ownText, html, textNodes, or an attribute (href/src are made absolute); without `@` the text;
 *   a selector ending in `.N` takes the N-th hit (negative from the end);
 * - `##regex##replacement`: a replace-all on the value (no replacement = remove);
 * - `<js>code</js>` or `@js:code` at the end: JavaScript run on the value as `result`, with `baseUrl`.
 */
internal object RuleEngine {
    fun elements(root: Element, rule: String?): List<Element> {
        if (rule.isNullOrBlank()) return emptyList()
        return rule.split("||").asSequence()
            .map { select(root, it.trim()) }
            .firstOrNull { it.isNotEmpty() }
            .orEmpty()
    }

    fun string(root: Element, rule: String?, baseUrl: String): String {
        if (rule.isNullOrBlank()) return ""
        for (alternative in alternatives(rule)) {
            val value = single(root, alternative.trim(), baseUrl)
            if (value.isNotBlank()) return value
        }
        return ""
    }

    private fun alternatives(rule: String): List<String> {
        val js = listOf(rule.indexOf("<js>"), rule.indexOf("@js:")).filter { it >= 0 }.minOrNull()
            ?: return rule.split("||")
        val parts = rule.substring(0, js).split("||").toMutableList()
        parts[parts.lastIndex] = parts.last() + rule.substring(js)
        return parts
    }

    private fun single(root: Element, rule: String, baseUrl: String): String {
        var body = rule
        var js: String? = null
        val jsTag = body.indexOf("<js>")
        if (jsTag >= 0) {
            js = body.substring(jsTag + 4).substringBefore("</js>")
            body = body.substring(0, jsTag)
        } else {
            val jsAt = body.indexOf("@js:")
            if (jsAt >= 0) {
                js = body.substring(jsAt + 4)
                body = body.substring(0, jsAt)
            }
        }
        var regex: String? = null
        var replacement = ""
        val hashes = body.indexOf("##")
        if (hashes >= 0) {
            val parts = body.substring(hashes + 2).split("##")
            regex = parts[0]
            replacement = parts.getOrElse(1) { "" }
            body = body.substring(0, hashes)
        }
        var value = if (body.isBlank() && js != null) "" else read(root, body.trim(), baseUrl)
        if (!regex.isNullOrEmpty()) value = value.replace(Regex(regex), replacement)
        if (js != null) {
            val bindings = ScriptBindings().apply {
                put("result", value)
                put("baseUrl", baseUrl)
            }
            value = RhinoScriptEngine.eval(js, bindings)?.toString().orEmpty()
        }
        return value.trim()
    }

    private fun read(root: Element, rule: String, baseUrl: String): String {
        val at = rule.lastIndexOf('@')
        val selector = if (at >= 0) rule.substring(0, at) else rule
        val what = if (at >= 0) rule.substring(at + 1) else "text"
        val hits = if (selector.isBlank()) listOf(root) else select(root, selector)
        return hits.joinToString("\n") { el ->
            when (what.lowercase()) {
                "text" -> el.text()
                "owntext" -> el.ownText()
                "html" -> el.html()
                "textnodes" -> el.textNodes().joinToString("\n") { it.text().trim() }.trim()
                else -> if (what == "href" || what == "src") {
                    el.absUrl(what).ifBlank { el.attr(what) }.let { resolve(baseUrl, it) }
                } else {
                    el.attr(what)
                }
            }
        }.trim()
    }

    private fun select(root: Element, rule: String): List<Element> {
        val match = Regex("^(.*)\\.(-?\\d+)$").find(rule)
        if (match != null && match.groupValues[1].isNotBlank()) {
            val all = root.select(match.groupValues[1])
            val n = match.groupValues[2].toInt()
            val index = if (n < 0) all.size + n else n
            return listOfNotNull(all.getOrNull(index))
        }
        return root.select(rule)
    }

    fun resolve(baseUrl: String, url: String): String {
        if (url.isBlank()) return ""
        return runCatching { java.net.URL(java.net.URL(baseUrl), url).toString() }.getOrDefault(url)
    }
}
