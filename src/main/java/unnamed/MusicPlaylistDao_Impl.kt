/*
 * Implements the local playlist queries on the `playlist` table of the given RoomDatabase. Writes
 * run through performSuspending in a transaction and reads on a read-only connection. Both SELECT
 * queries hand their statement to the private read helper, which maps the rows to entities and
 * closes the statement. Nullable columns are written as SQL NULL and read back as null, so an
 * entity keeps its nulls across a round trip.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renviro.app.data.music.MusicPlaylistEntity

/** Room-style implementation of [MusicPlaylistDao] over the `playlist` table. */
class MusicPlaylistDao_Impl(
    @JvmField val db: RoomDatabase,
) : MusicPlaylistDao {
    // An id of 0 is bound as null so SQLite assigns a new one (autoGenerate).
    @JvmField val insertAdapter = object : EntityInsertAdapter<MusicPlaylistEntity>() {
        // Column order here fixes the placeholder numbers used in bind. With OR REPLACE, an entity
        // whose id clashes with an existing row replaces that row.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `playlist` (`id`,`name`,`description`,`coverPath`,`createdAt`,`remotePlaylistId`,`syncState`,`lastSyncedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: MusicPlaylistEntity) {
            // Placeholder 1 feeds nullif(?, 0). Any nonzero id is written as given, so an id of 7
            // targets row 7.
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.name)
            statement.bindText(3, entity.description)
            statement.bindTextOrNull(4, entity.coverPath)
            statement.bindLong(5, entity.createdAt)
            statement.bindTextOrNull(6, entity.remotePlaylistId)
            statement.bindTextOrNull(7, entity.syncState)
            // lastSyncedAt is a nullable Long. It is copied to a local so the null check and
            // bindLong see the same value, and null becomes SQL NULL.
            val lastSyncedAt = entity.lastSyncedAt
            if (lastSyncedAt == null) statement.bindNull(8) else statement.bindLong(8, lastSyncedAt)
        }
    }

    /**
     * insertAndReturnId yields the row id of the inserted row. For id 0 this is the id SQLite
     * assigns; for a given id it is that id.
     */
    override suspend fun insert(entity: MusicPlaylistEntity): Long = performSuspending(db, false, true) { connection ->
        insertAdapter.insertAndReturnId(connection, entity)
    }

    /**
     * Rewrites every column except id and finds the row by id. An id with no row changes nothing
     * and raises no error.
     */
    override suspend fun update(entity: MusicPlaylistEntity) = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare(
            "UPDATE `playlist` SET `name` = ?,`description` = ?,`coverPath` = ?,`createdAt` = ?,`remotePlaylistId` = ?,`syncState` = ?,`lastSyncedAt` = ? WHERE `id` = ?"
        )
        try {
            statement.bindText(1, entity.name)
            statement.bindText(2, entity.description)
            statement.bindTextOrNull(3, entity.coverPath)
            statement.bindLong(4, entity.createdAt)
            statement.bindTextOrNull(5, entity.remotePlaylistId)
            statement.bindTextOrNull(6, entity.syncState)
            val lastSyncedAt = entity.lastSyncedAt
            if (lastSyncedAt == null) statement.bindNull(7) else statement.bindLong(7, lastSyncedAt)
            // The id goes last, to placeholder 8 in the WHERE clause, after the seven SET values.
            statement.bindLong(8, entity.id)
            statement.step()
            Unit
        } finally {
            statement.close()
        }
    }

    /**
     * Lists the newest playlists first, ordered by createdAt. read closes the statement.
     */
    override suspend fun getAll(): List<MusicPlaylistEntity> = performSuspending(db, true, false) { connection ->
        read(connection.prepare("SELECT * FROM `playlist` ORDER BY createdAt DESC"))
    }

    /**
     * LIMIT 1 with firstOrNull returns null when no playlist has this id.
     */
    override suspend fun getById(id: Long): MusicPlaylistEntity? = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM `playlist` WHERE id = ? LIMIT 1")
        statement.bindLong(1, id)
        // read steps and closes the statement, so it is not closed here.
        read(statement).firstOrNull()
    }

    /**
     * Deleting an id that has no row changes nothing and raises no error.
     */
    override suspend fun delete(id: Long) = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM `playlist` WHERE id = ?")
        try {
            statement.bindLong(1, id)
            statement.step()
            Unit
        } finally {
            statement.close()
        }
    }

    /**
     * Shared by getAll and getById, so the caller must have bound any parameters. It resolves
     * every column index by name once, before the loop, then turns each row into an entity. The
     * statement is closed here whether or not mapping succeeds.
     */
    private fun read(statement: SQLiteStatement): List<MusicPlaylistEntity> {
        try {
            val id = getColumnIndexOrThrow(statement, "id")
            val name = getColumnIndexOrThrow(statement, "name")
            val description = getColumnIndexOrThrow(statement, "description")
            val coverPath = getColumnIndexOrThrow(statement, "coverPath")
            val createdAt = getColumnIndexOrThrow(statement, "createdAt")
            val remotePlaylistId = getColumnIndexOrThrow(statement, "remotePlaylistId")
            val syncState = getColumnIndexOrThrow(statement, "syncState")
            val lastSyncedAt = getColumnIndexOrThrow(statement, "lastSyncedAt")
            val result = ArrayList<MusicPlaylistEntity>()
            // Nullable columns are checked with isNull first so that SQL NULL becomes Kotlin null.
            // Without that check, a NULL lastSyncedAt would read as 0.
            while (statement.step()) {
                result.add(
                    MusicPlaylistEntity(
                        statement.getLong(id),
                        statement.getText(name),
                        statement.getText(description),
                        if (statement.isNull(coverPath)) null else statement.getText(coverPath),
                        statement.getLong(createdAt),
                        if (statement.isNull(remotePlaylistId)) null else statement.getText(remotePlaylistId),
                        if (statement.isNull(syncState)) null else statement.getText(syncState),
                        if (statement.isNull(lastSyncedAt)) null else statement.getLong(lastSyncedAt),
                    )
                )
            }
            return result
        } finally {
            statement.close()
        }
    }
}
