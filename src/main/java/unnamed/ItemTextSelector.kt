package unnamed

import com.renviro.app.data.HistoryEntity

/** The texts a list filter matches a row by; kind 4: a history row's title and url (as RoomQueryDispatcher 4). */
class ItemTextSelector(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        val entry = item as HistoryEntity
        return listOf(entry.title, entry.url)
    }
}
