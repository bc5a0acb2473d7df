package unnamed

import com.renviro.app.data.TabEntity

/** The saved tabs of the app database's `tabs` table. */
interface TabDao {
    /** Every saved tab, in ascending orderIndex. */
    fun getAll(): List<TabEntity>

    /** Deletes every saved tab and inserts [tabs] in one transaction. */
    fun replaceAll(tabs: List<TabEntity>)
}
