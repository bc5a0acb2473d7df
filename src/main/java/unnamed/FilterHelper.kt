package unnamed

import java.util.Locale

/** Filters list rows by a search query. */
object FilterHelper {
    /**
     * The items whose text contains [query], ignoring case; a blank query keeps every item.
     * [selector] gives an item's text as one string or as a list of strings (e.g. title and url),
     * any of which may match.
     */
    @JvmStatic
    fun <T> filter(items: List<T>, query: String?, selector: (T) -> Any?): List<T> {
        val needle = query?.trim()?.lowercase(Locale.ROOT) ?: ""
        if (needle.isEmpty()) return items.toList()
        return items.filter { item ->
            when (val text = selector(item)) {
                is Iterable<*> -> text.any { it?.toString()?.lowercase(Locale.ROOT)?.contains(needle) == true }
                is Array<*> -> text.any { it?.toString()?.lowercase(Locale.ROOT)?.contains(needle) == true }
                null -> false
                else -> text.toString().lowercase(Locale.ROOT).contains(needle)
            }
        }
    }
}
