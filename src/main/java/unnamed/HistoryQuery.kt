/*
 * Reads one page of history rows on a connection it is handed, such as the one performSuspending
 * gives HistoryDao_Impl.query, and maps each row to a HistoryEntity.
 */
package unnamed

import androidx.sqlite.SQLiteConnection
import androidx.room.util.getColumnIndexOrThrow
import com.renviro.app.data.HistoryEntity

/** Reads the [limit] latest visits of the `history` table, newest first, skipping [offset] rows, on one connection. */
class HistoryQuery(private val limit: Int, private val offset: Int) : (SQLiteConnection) -> List<HistoryEntity> {
    override fun invoke(connection: SQLiteConnection): List<HistoryEntity> {
        // id DESC breaks ties between visits with the same visitedAt, so paging by offset stays
        // stable.
        val statement = connection.prepare("SELECT * FROM history ORDER BY visitedAt DESC, id DESC LIMIT ? OFFSET ?")
        try {
            statement.bindLong(1, limit.toLong())
            statement.bindLong(2, offset.toLong())
            // Columns are looked up by name, so SELECT * works whatever the table's column order;
            // a missing column throws.
            val idColumn = getColumnIndexOrThrow(statement, "id")
            val urlColumn = getColumnIndexOrThrow(statement, "url")
            val titleColumn = getColumnIndexOrThrow(statement, "title")
            val visitedAtColumn = getColumnIndexOrThrow(statement, "visitedAt")
            val list = ArrayList<HistoryEntity>()
            while (statement.step()) {
                list.add(HistoryEntity(statement.getLong(idColumn), statement.getText(urlColumn), statement.getText(titleColumn), statement.getLong(visitedAtColumn)))
            }
            return list
        } finally {
            statement.close()
        }
    }
}
