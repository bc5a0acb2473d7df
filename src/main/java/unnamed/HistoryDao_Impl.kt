/*
 * Runs each history operation through Room's performSuspending, which hands a block one
 * connection: writes ask for a writable transaction, while query asks for a read-only connection
 * without a transaction and lets HistoryQuery read the rows. Each write prepares its statement,
 * binds parameters by one-based index, steps once and closes the statement in finally, so a
 * failing bind or step still releases it.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getLastInsertedRowId
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renviro.app.data.HistoryEntity

/** Room-style implementation of [HistoryDao] over the `history` table. */
class HistoryDao_Impl(
    @JvmField val db: RoomDatabase,
) : HistoryDao {
    /** Inserts a whole entry (its id is left to the table). */
    @JvmField val insertAdapter: EntityInsertAdapter<HistoryEntity> = object : EntityInsertAdapter<HistoryEntity>() {
        override fun createQuery(): String = "INSERT INTO `history` (`url`,`title`,`visitedAt`) VALUES (?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: HistoryEntity) {
            statement.bindText(1, entity.url)
            statement.bindText(2, entity.title)
            statement.bindLong(3, entity.visitedAt)
        }
    }

    override suspend fun insert(url: String, title: String, visitedAt: Long): Long =
        performSuspending(db, false, true) { connection ->
            val statement = connection.prepare("INSERT INTO `history` (`url`,`title`,`visitedAt`) VALUES (?,?,?)")
            try {
                statement.bindText(1, url)
                statement.bindText(2, title)
                statement.bindLong(3, visitedAt)
                statement.step()
            } finally {
                statement.close()
            }
            // Asked on the same connection right after the step, so it gives the id the table
            // assigned to this row.
            getLastInsertedRowId(connection)
        }

    /**
     * Offset 0: only the newest limit visits.
     */
    override suspend fun query(limit: Int): List<HistoryEntity> = performSuspending(db, true, false, HistoryQuery(limit, 0))

    override suspend fun delete(id: Long) = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM history WHERE id = ?")
        try {
            statement.bindLong(1, id)
            statement.step()
            // Makes Unit the block's result rather than the Boolean from step.
            Unit
        } finally {
            statement.close()
        }
    }

    override suspend fun deleteBefore(cutoff: Long) = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM history WHERE visitedAt < ?")
        try {
            // Strictly before: a visit stamped exactly at cutoff is kept.
            statement.bindLong(1, cutoff)
            statement.step()
            Unit
        } finally {
            statement.close()
        }
    }

    override suspend fun clear() = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM history")
        try {
            // With no WHERE clause, one step empties the table.
            statement.step()
            Unit
        } finally {
            statement.close()
        }
    }
}
