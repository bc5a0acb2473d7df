package unnamed

/**
 * The omnibox's search engines. The order is part of the contract: SearchEngineUi, MixedRowAdapter
 * and the engine popup switch on the ordinal (0 Yandex, 1 Google, 2 Bing, 3 DuckDuckGo).
 * [searchUrl] takes the URL-encoded query in place of %s.
 */
enum class SearchEngine(@JvmField val id: String, @JvmField val searchUrl: String) {
    YANDEX("yandex", "https://yandex.com/search/?text=%s"),
    GOOGLE("google", "https://www.google.com/search?q=%s"),
    BING("bing", "https://www.bing.com/search?q=%s"),
    DUCKDUCKGO("duckduckgo", "https://duckduckgo.com/?q=%s"),
}
