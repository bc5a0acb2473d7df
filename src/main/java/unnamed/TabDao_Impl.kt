/*
 * Implements TabDao with Room's blocking helpers: getAll reads every row of the tabs table into
 * TabEntity objects on a read-only connection, and replaceAll empties the table and then inserts
 * the given tabs through the insert adapter inside one write transaction. The adapter binds each
 * entity's five fields in the order the INSERT lists its columns, and getAll maps them back by
 * column name.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.renviro.app.data.TabEntity

/** Room-style implementation of [TabDao] over the `tabs` table. */
class TabDao_Impl(
    @JvmField val db: RoomDatabase,
) : TabDao {
    private val insertAdapter = object : EntityInsertAdapter<TabEntity>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `tabs` (`id`,`url`,`title`,`orderIndex`,`isAgeGateAd`) VALUES (?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: TabEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.url)
            statement.bindText(3, entity.title)
            statement.bindLong(4, entity.orderIndex.toLong())
            // isAgeGateAd is stored as 1 or 0, and getAll reads any non-zero value as true.
            statement.bindLong(5, if (entity.isAgeGateAd) 1L else 0L)
        }
    }

    override fun getAll(): List<TabEntity> = performBlocking(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM tabs ORDER BY orderIndex ASC")
        try {
            // Looking indexes up by name keeps the mapping independent of the column order of
            // SELECT *; a missing column throws instead of reading the wrong one.
            val idColumn = getColumnIndexOrThrow(statement, "id")
            val urlColumn = getColumnIndexOrThrow(statement, "url")
            val titleColumn = getColumnIndexOrThrow(statement, "title")
            val orderIndexColumn = getColumnIndexOrThrow(statement, "orderIndex")
            val isAgeGateAdColumn = getColumnIndexOrThrow(statement, "isAgeGateAd")
            val list = ArrayList<TabEntity>()
            while (statement.step()) {
                list.add(
                    TabEntity(
                        statement.getText(idColumn),
                        statement.getText(urlColumn),
                        statement.getText(titleColumn),
                        statement.getLong(orderIndexColumn).toInt(),
                        statement.getLong(isAgeGateAdColumn).toInt() != 0,
                    )
                )
            }
            list
        } finally {
            // Closing in finally releases the statement even when a row fails to map.
            statement.close()
        }
    }

    override fun replaceAll(tabs: List<TabEntity>) = performBlocking(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM tabs")
        try {
            statement.step()
        } finally {
            statement.close()
        }
        // Runs after the delete in the same transaction, so an empty list leaves the table empty.
        insertAdapter.insert(connection, tabs)
    }
}
