/*
 * Implements the playlist-song queries on the `playlist_item` table, where each row ties one track
 * key to one playlist id together with its song data, order and sync fields. Writes run through
 * performSuspending in a transaction and reads on a read-only connection. Every statement is
 * closed in a finally block. The two sync fields are nullable and can be changed later by
 * updateSync without rewriting the rest of the row.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renviro.app.data.music.MusicPlaylistItemEntity

/** Room-style implementation of [MusicPlaylistItemDao] over the `playlist_item` table. */
class MusicPlaylistItemDao_Impl(
    @JvmField val db: RoomDatabase,
) : MusicPlaylistItemDao {
    @JvmField val insertAdapter = object : EntityInsertAdapter<MusicPlaylistItemEntity>() {
        // With OR REPLACE, a row that clashes on a unique key replaces the existing row instead of
        // failing.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `playlist_item` (`playlistId`,`trackKey`,`source`,`songmid`,`name`,`singer`,`payloadJson`,`sortOrder`,`remoteTrackId`,`itemSyncState`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        // Placeholders follow the column list in createQuery. sortOrder is an Int stored as a
        // Long, and the two sync fields may be null.
        override fun bind(statement: SQLiteStatement, entity: MusicPlaylistItemEntity) {
            statement.bindLong(1, entity.playlistId)
            statement.bindText(2, entity.trackKey)
            statement.bindText(3, entity.source)
            statement.bindText(4, entity.songmid)
            statement.bindText(5, entity.name)
            statement.bindText(6, entity.singer)
            statement.bindText(7, entity.payloadJson)
            statement.bindLong(8, entity.sortOrder.toLong())
            statement.bindTextOrNull(9, entity.remoteTrackId)
            statement.bindTextOrNull(10, entity.itemSyncState)
        }
    }

    /**
     * Writes through insertAdapter in a writable transaction. Nothing is returned.
     */
    override suspend fun insert(item: MusicPlaylistItemEntity) = performSuspending(db, false, true) { connection ->
        insertAdapter.insert(connection, item)
    }

    /**
     * Returns the songs of one playlist in ascending sortOrder. The WHERE clause filters out the
     * rows of every other playlist.
     */
    override suspend fun getItems(playlistId: Long): List<MusicPlaylistItemEntity> = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM `playlist_item` WHERE playlistId = ? ORDER BY sortOrder ASC")
        try {
            statement.bindLong(1, playlistId)
            // This is named playlistIdIndex so it does not shadow the playlistId parameter bound
            // just above.
            val playlistIdIndex = getColumnIndexOrThrow(statement, "playlistId")
            val trackKey = getColumnIndexOrThrow(statement, "trackKey")
            val source = getColumnIndexOrThrow(statement, "source")
            val songmid = getColumnIndexOrThrow(statement, "songmid")
            val name = getColumnIndexOrThrow(statement, "name")
            val singer = getColumnIndexOrThrow(statement, "singer")
            val payloadJson = getColumnIndexOrThrow(statement, "payloadJson")
            val sortOrder = getColumnIndexOrThrow(statement, "sortOrder")
            val remoteTrackId = getColumnIndexOrThrow(statement, "remoteTrackId")
            val itemSyncState = getColumnIndexOrThrow(statement, "itemSyncState")
            val result = ArrayList<MusicPlaylistItemEntity>()
            // sortOrder is read as a Long and narrowed with toInt. The isNull checks keep missing
            // sync fields null.
            while (statement.step()) {
                result.add(
                    MusicPlaylistItemEntity(
                        statement.getLong(playlistIdIndex),
                        statement.getText(trackKey),
                        statement.getText(source),
                        statement.getText(songmid),
                        statement.getText(name),
                        statement.getText(singer),
                        statement.getText(payloadJson),
                        statement.getLong(sortOrder).toInt(),
                        if (statement.isNull(remoteTrackId)) null else statement.getText(remoteTrackId),
                        if (statement.isNull(itemSyncState)) null else statement.getText(itemSyncState),
                    )
                )
            }
            // The list becomes the value of performSuspending, and the statement is still closed
            // afterwards.
            result
        } finally {
            statement.close()
        }
    }

    /**
     * COUNT(*) always returns one row, so column 0 holds the count: 3 for a playlist with three
     * songs and 0 for an unknown id. The else branch only covers a step that yields no row.
     */
    override suspend fun count(playlistId: Long): Int = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT COUNT(*) FROM `playlist_item` WHERE playlistId = ?")
        try {
            statement.bindLong(1, playlistId)
            if (statement.step()) statement.getLong(0).toInt() else 0
        } finally {
            statement.close()
        }
    }

    /**
     * Both conditions must match, so the same track stays in every other playlist.
     */
    override suspend fun remove(playlistId: Long, trackKey: String) = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM `playlist_item` WHERE playlistId = ? AND trackKey = ?")
        try {
            statement.bindLong(1, playlistId)
            statement.bindText(2, trackKey)
            statement.step()
            Unit
        } finally {
            statement.close()
        }
    }

    /**
     * Sets only the two sync columns of one playlist song, and passing null clears a field. If no
     * row matches, nothing changes.
     */
    override suspend fun updateSync(playlistId: Long, trackKey: String, remoteTrackId: String?, itemSyncState: String?) =
        performSuspending(db, false, true) { connection ->
            val statement = connection.prepare(
                "UPDATE `playlist_item` SET remoteTrackId = ?, itemSyncState = ? WHERE playlistId = ? AND trackKey = ?"
            )
            try {
                statement.bindTextOrNull(1, remoteTrackId)
                statement.bindTextOrNull(2, itemSyncState)
                statement.bindLong(3, playlistId)
                statement.bindText(4, trackKey)
                statement.step()
                // Unit gives the block the function's return type instead of the Boolean from
                // step.
                Unit
            } finally {
                statement.close()
            }
        }
}
