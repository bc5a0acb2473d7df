package unnamed

/** One row of the omnibox suggestion list (MixedRowAdapter view type 5): a header or a suggestion. */
sealed class OmniboxItem

/** A section title row. */
class HeaderItem(@JvmField val title: String) : OmniboxItem()

/** A suggestion row; picking it submits [SuggestionContent.text]. */
class SuggestionItem(@JvmField val content: SuggestionContent) : OmniboxItem()

/** What a suggestion row shows ([title], [detail]) and what picking it submits ([text]). */
class SuggestionContent(
    @JvmField val kind: SuggestionKind,
    @JvmField val title: String,
    @JvmField val detail: String,
    @JvmField val text: String,
)

/** Ordinals 3 and 4 are the query-like kinds MixedRowAdapter labels alike; SEARCH shows the engine icon. */
enum class SuggestionKind { BOOKMARK, HOME, HISTORY, QUERY, SEARCH }
