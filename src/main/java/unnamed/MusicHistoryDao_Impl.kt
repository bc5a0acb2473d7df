/*
 * Runs the play-history queries against the `history` table of the given RoomDatabase, each inside
 * Room's performSuspending, which supplies a connection to the block. The write operations, upsert
 * and delete, ask for a writable connection in a transaction, while getRecent asks for a read-only
 * one. Every statement these methods prepare is closed in a finally block, so a failing step or
 * row mapping still releases it.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renviro.app.data.music.MusicHistoryEntity

/** Room-style implementation of [MusicHistoryDao] over the `history` table. */
class MusicHistoryDao_Impl(
    @JvmField val db: RoomDatabase,
) : MusicHistoryDao {
    /**
     * INSERT OR REPLACE removes any existing row that clashes on a unique or primary key before
     * inserting, so writing such a row again overwrites it instead of raising a constraint error.
     */
    @JvmField val insertAdapter = object : EntityInsertAdapter<MusicHistoryEntity>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `history` (`trackKey`,`source`,`songmid`,`name`,`singer`,`albumName`,`interval`,`img`,`hash`,`strMediaMid`,`copyrightId`,`payloadJson`,`playedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Placeholder numbers must follow the column list in createQuery: 1 is trackKey and 13 is
        // playedAt. Nullable fields go through bindTextOrNull so a null property is stored as SQL
        // NULL.
        override fun bind(statement: SQLiteStatement, entity: MusicHistoryEntity) {
            statement.bindText(1, entity.trackKey)
            statement.bindText(2, entity.source)
            statement.bindText(3, entity.songmid)
            statement.bindText(4, entity.name)
            statement.bindText(5, entity.singer)
            statement.bindText(6, entity.albumName)
            statement.bindTextOrNull(7, entity.interval)
            statement.bindTextOrNull(8, entity.img)
            statement.bindTextOrNull(9, entity.hash)
            statement.bindTextOrNull(10, entity.strMediaMid)
            statement.bindTextOrNull(11, entity.copyrightId)
            statement.bindText(12, entity.payloadJson)
            statement.bindLong(13, entity.playedAt)
        }
    }

    /**
     * The arguments false, true ask for a writable connection inside a transaction.
     */
    override suspend fun upsert(entity: MusicHistoryEntity) = performSuspending(db, false, true) { connection ->
        insertAdapter.insert(connection, entity)
    }

    /**
     * Newest plays come first. The limit is bound as a Long, so a limit of 0 gives an empty list,
     * and a negative limit, which SQLite treats as no limit, gives every row.
     */
    override suspend fun getRecent(limit: Int): List<MusicHistoryEntity> = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM `history` ORDER BY playedAt DESC LIMIT ?")
        try {
            statement.bindLong(1, limit.toLong())
            val c = TrackColumns(statement)
            // playedAt's index is looked up by name, so the read does not depend on the column
            // order of SELECT *, and a missing column throws instead of reading the wrong one.
            val playedAt = getColumnIndexOrThrow(statement, "playedAt")
            val result = ArrayList<MusicHistoryEntity>()
            // Each step moves to the next row until none is left. The constructor arguments follow
            // the entity's order, and the last one reads playedAt as a Long straight from the
            // statement.
            while (statement.step()) {
                result.add(
                    MusicHistoryEntity(
                        c.text(c.trackKey), c.text(c.source), c.text(c.songmid), c.text(c.name), c.text(c.singer),
                        c.text(c.albumName), c.textOrNull(c.interval), c.textOrNull(c.img), c.textOrNull(c.hash),
                        c.textOrNull(c.strMediaMid), c.textOrNull(c.copyrightId), c.text(c.payloadJson),
                        statement.getLong(playedAt),
                    )
                )
            }
            // The list is the block's value and so the value of performSuspending. close still
            // runs in finally after the list is produced.
            result
        } finally {
            statement.close()
        }
    }

    /**
     * Deletes the history row whose trackKey matches. An unknown key deletes nothing and raises no
     * error.
     */
    override suspend fun delete(trackKey: String) = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM `history` WHERE trackKey = ?")
        try {
            statement.bindText(1, trackKey)
            statement.step()
            // Unit makes the block's value match delete's return type instead of the Boolean from
            // step.
            Unit
        } finally {
            statement.close()
        }
    }
}
