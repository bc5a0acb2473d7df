/*
 * Serves a small book site from the JDK's built-in HTTP server on a loopback address, so tests can
 * point a rule-driven book source at it. One handler on the root context routes every request by
 * its path to search results, a book page, a table of contents paged three chapters at a time, or
 * chapter text. The handler builds the pages from the fixed book list. sourceJson emits a source
 * definition whose selectors match exactly the markup the handler writes, so a change to either
 * side needs the same change on the other. The server starts in the constructor and stops in
 * close.
 */
package com.renviro.novel

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * A small book site on 127.0.0.1 for the tests: search, book pages, a table of contents of three
 * chapters a page, chapters whose first one spans two pages; /broken answers 500, /verify 403.
 */
class NovelSiteServer : AutoCloseable {
    /**
     * Each chapter is a pair of its title and its text lines, and id is the number used in every
     * URL path.
     */
    class SiteBook(val id: Int, val name: String, val author: String, val intro: String, val chapters: List<Pair<String, List<String>>>)

    /**
     * Books 1 to 3 all contain "Star River", so a search for it returns three results and skips
     * book 4.
     */
    val books = listOf(
        book(1, "Star River Traveler", "Lin Zhou"),
        book(2, "The Far Star River", "Mo Yan"),
        book(3, "Star River", "Qi Yue"),
        book(4, "Moon Lake", "Bai Lu"),
    )

    /**
     * Port 0 lets the system pick a free port, so several servers in one run do not clash.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * The port is read from the bound address on each call, and the URL has no trailing slash
     * because every path the handler writes starts with one.
     */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    /**
     * Every book gets five chapters of two lines each, with text built from its name so assertions
     * can predict it; for example, book 4's third chapter is titled "Chapter 3 of Moon Lake".
     */
    private fun book(id: Int, name: String, author: String) = SiteBook(
        id, name, author, "The story of $name.",
        (1..5).map { n -> "Chapter $n of $name" to listOf("$name, chapter $n, line one.", "$name, chapter $n, line two.") },
    )

    /**
     * Passing /broken or /verify as searchPath gives a source whose search answers 500 or 403. The
     * author rules end in a pattern for the leading "By " that the handler prints before each
     * author, and the doubled backslash in this raw string becomes a single one once the JSON is
     * parsed.
     */
    fun sourceJson(name: String = "Local book site", searchPath: String = "/search"): String = """
        {"bookSourceUrl":"$baseUrl","bookSourceName":"$name","searchUrl":"$searchPath?q={{key}}&page={{page}}",
         "ruleSearch":{"bookList":"div.result","name":"a.name@text","author":"span.author@text##^By\\s*","bookUrl":"a.name@href"},
         "ruleBookInfo":{"name":"h1.title@text","author":"p.author@text##^By\\s*","intro":"div.intro@text","tocUrl":"a.toc@href"},
         "ruleToc":{"chapterList":"ul.chapters li a","chapterName":"@text","chapterUrl":"@href","nextTocUrl":"a.next@href"},
         "ruleContent":{"content":"#content p@text","nextContentUrl":"a.next-page@href"}}
    """.trimIndent()

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        // Only pieces containing '=' are kept, so a missing query yields an empty map. Values are
        // URL-decoded but keys are not, and a repeated key keeps its last value.
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        // For "/toc/2" this gives ["toc", "2"], and for "/" it gives [""], which no branch
        // matches, so the answer is 404.
        val parts = path.trim('/').split('/')
        // The prefix checks for /broken and /verify come first, so every path under them fails as
        // well.
        val (code, body) = when {
            path.startsWith("/broken") -> 500 to "down"
            path.startsWith("/verify") -> 403 to "<html>prove you are a person</html>"
            // A missing q becomes "", which every name contains, so all four books are listed;
            // matching ignores case and checks both name and author.
            path == "/search" -> {
                val q = query["q"].orEmpty()
                200 to books.filter { it.name.contains(q, true) || it.author.contains(q, true) }.joinToString("") {
                    "<div class=\"result\"><a class=\"name\" href=\"/book/${it.id}\">${it.name}</a><span class=\"author\">By ${it.author}</span></div>"
                }
            }
            parts[0] == "book" -> books.find { it.id == parts[1].toInt() }?.let {
                200 to "<h1 class=\"title\">${it.name}</h1><p class=\"author\">By ${it.author}</p><div class=\"intro\">${it.intro}</div><a class=\"toc\" href=\"/toc/${it.id}\">Contents</a>"
            } ?: (404 to "")
            parts[0] == "toc" -> books.find { it.id == parts[1].toInt() }?.let { b ->
                val page = query["p"]?.toInt() ?: 1
                // p defaults to 1. Page 2 drops three chapters and takes the two left, chapters 4
                // and 5, and links number from 1 through index + 1.
                val items = b.chapters.withIndex().drop((page - 1) * 3).take(3)
                    .joinToString("") { "<li><a href=\"/chapter/${b.id}/${it.index + 1}\">${it.value.first}</a></li>" }
                // The link appears only while chapters remain past this page: page 1 has 3 < 5 and
                // links to p=2, while page 2 has 6 < 5 and gets none.
                val next = if (page * 3 < b.chapters.size) "<a class=\"next\" href=\"/toc/${b.id}?p=${page + 1}\">next</a>" else ""
                200 to "<ul class=\"chapters\">$items</ul>$next"
            } ?: (404 to "")
            parts[0] == "chapter" -> books.find { it.id == parts[1].toInt() }?.let { b ->
                val n = parts[2].toInt()
                val lines = b.chapters[n - 1].second
                // The first chapter's second line is on a second page.
                val part = query["part"]?.toInt() ?: 1
                // Only chapter 1 is split, with part 1 showing line one and part 2 showing line
                // two; other chapters show both lines and ignore part.
                val shown = if (n == 1) listOf(lines[part - 1]) else lines
                // Chapter 1 part 1 links to part 2, and every later page links to the next chapter
                // until chapter 5, so following next-page links visits six pages. This class
                // differs from the "next" class on the contents page, as the two rules in
                // sourceJson expect.
                val next = if (n == 1 && part == 1) "<a class=\"next-page\" href=\"/chapter/${b.id}/1?part=2\">more</a>"
                else if (n < b.chapters.size) "<a class=\"next-page\" href=\"/chapter/${b.id}/${n + 1}\">next</a>" else ""
                200 to "<div id=\"content\">${shown.joinToString("") { "<p>$it</p>" }}</div>$next"
            } ?: (404 to "")
            else -> 404 to ""
        }
        // Error bodies are wrapped too. The length sent is the UTF-8 byte count, which matches the
        // declared charset.
        val bytes = "<html><body>$body</body></html>".toByteArray()
        ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /**
     * A delay of 0 stops the server at once, without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
}
