/*
 * Keeps download records in the `download` table through Room's suspending connection helper.
 * Writes use an INSERT OR REPLACE adapter, so an upsert that repeats a unique key replaces the
 * stored row. Both reads share read(), which maps columns by name through TrackColumns plus the
 * three download-only columns, then closes the statement. Each delete prepares its statement,
 * steps it once and closes it in finally.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renviro.app.data.music.MusicDownloadEntity

/** Room-style implementation of [MusicDownloadDao] over the `download` table. */
class MusicDownloadDao_Impl(
    @JvmField val db: RoomDatabase,
) : MusicDownloadDao {
    @JvmField val insertAdapter = object : EntityInsertAdapter<MusicDownloadEntity>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `download` (`trackKey`,`source`,`songmid`,`name`,`singer`,`albumName`,`interval`,`img`,`hash`,`strMediaMid`,`copyrightId`,`payloadJson`,`localPath`,`byteSize`,`downloadedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: MusicDownloadEntity) {
            // Positions 1–15 follow the column order written in createQuery, so changing one means
            // changing the other.
            statement.bindText(1, entity.trackKey)
            statement.bindText(2, entity.source)
            statement.bindText(3, entity.songmid)
            statement.bindText(4, entity.name)
            statement.bindText(5, entity.singer)
            statement.bindText(6, entity.albumName)
            // The five optional columns bind SQL NULL for a null value through bindTextOrNull.
            statement.bindTextOrNull(7, entity.interval)
            statement.bindTextOrNull(8, entity.img)
            statement.bindTextOrNull(9, entity.hash)
            statement.bindTextOrNull(10, entity.strMediaMid)
            statement.bindTextOrNull(11, entity.copyrightId)
            statement.bindText(12, entity.payloadJson)
            statement.bindText(13, entity.localPath)
            statement.bindLong(14, entity.byteSize)
            statement.bindLong(15, entity.downloadedAt)
        }
    }

    /**
     * The flags are read-only false and in-transaction true, so the insert runs as a write
     * transaction.
     */
    override suspend fun upsert(entity: MusicDownloadEntity) = performSuspending(db, false, true) { connection ->
        insertAdapter.insert(connection, entity)
    }

    /**
     * Reads pass read-only true and no transaction. LIMIT 1 with firstOrNull gives null when no
     * row has the key.
     */
    override suspend fun find(trackKey: String): MusicDownloadEntity? = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM `download` WHERE trackKey = ? LIMIT 1")
        statement.bindText(1, trackKey)
        // read() closes the statement, so find needs no finally of its own.
        read(statement).firstOrNull()
    }

    /**
     * Newest downloads come first, ordered by downloadedAt descending.
     */
    override suspend fun getAll(): List<MusicDownloadEntity> = performSuspending(db, true, false) { connection ->
        read(connection.prepare("SELECT * FROM `download` ORDER BY downloadedAt DESC"))
    }

    override suspend fun delete(trackKey: String) = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM `download` WHERE trackKey = ?")
        try {
            statement.bindText(1, trackKey)
            // One step runs the DELETE, and a trackKey with no row simply removes nothing.
            statement.step()
            // Unit makes the block's result match the interface's return type.
            Unit
        } finally {
            // The statement is closed even when binding or stepping throws.
            statement.close()
        }
    }

    override suspend fun deleteAll() = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM `download`")
        try {
            statement.step()
            Unit
        } finally {
            statement.close()
        }
    }

    private fun read(statement: SQLiteStatement): List<MusicDownloadEntity> {
        try {
            // Every index is resolved by name before the first row, so a column missing from the
            // result throws before any row is read.
            val c = TrackColumns(statement)
            val localPath = getColumnIndexOrThrow(statement, "localPath")
            val byteSize = getColumnIndexOrThrow(statement, "byteSize")
            val downloadedAt = getColumnIndexOrThrow(statement, "downloadedAt")
            val result = ArrayList<MusicDownloadEntity>()
            // Each step returning true has a row; false ends the result set.
            while (statement.step()) {
                result.add(
                    MusicDownloadEntity(
                        c.text(c.trackKey), c.text(c.source), c.text(c.songmid), c.text(c.name), c.text(c.singer),
                        c.text(c.albumName), c.textOrNull(c.interval), c.textOrNull(c.img), c.textOrNull(c.hash),
                        c.textOrNull(c.strMediaMid), c.textOrNull(c.copyrightId), c.text(c.payloadJson),
                        statement.getText(localPath), statement.getLong(byteSize), statement.getLong(downloadedAt),
                    )
                )
            }
            return result
        } finally {
            // Closing happens whether mapping finishes or throws, including a throw from a missing
            // column lookup.
            statement.close()
        }
    }
}
