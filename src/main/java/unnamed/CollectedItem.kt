package unnamed

/** One text node the page script collected: its id in the page and its text. */
data class CollectedItem(val id: Int, val text: String)
