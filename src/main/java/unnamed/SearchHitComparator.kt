package unnamed

import io.legado.app.data.entities.SearchBook

/**
 * Orders search hits by how well the name matches the query: equal, then starting with it, then
 * containing it, then the rest; within a rank the shorter name first (the sort is stable).
 */
class SearchHitComparator(private val query: String) : Comparator<Any?> {
    private fun rank(hit: Any?): Int {
        val name = (hit as? SearchBook)?.name?.trim() ?: return 4
        val q = query.trim()
        return when {
            name.equals(q, true) -> 0
            name.startsWith(q, true) -> 1
            name.contains(q, true) -> 2
            else -> 3
        }
    }

    override fun compare(a: Any?, b: Any?): Int {
        val byRank = rank(a).compareTo(rank(b))
        if (byRank != 0) return byRank
        return ((a as? SearchBook)?.name?.length ?: 0).compareTo((b as? SearchBook)?.name?.length ?: 0)
    }
}
