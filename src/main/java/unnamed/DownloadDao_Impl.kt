/*
 * Runs each DownloadDao call as one SQL statement through Room's performSuspending, on a read-only
 * connection for queries and in a transaction for writes. bind and read are the two halves of the
 * column mapping: bind fills parameters in the order that insert and update share, and read builds
 * an entity by column name. Each statement is closed in a finally block, so a failing step does
 * not leave it open.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getLastInsertedRowId
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renviro.app.download.DownloadEntity

/** Room-style implementation of [DownloadDao] over the `downloads` table. */
class DownloadDao_Impl(
    @JvmField val db: RoomDatabase,
) : DownloadDao {
    /**
     * The id tiebreak keeps rows with the same createdAt in a fixed order, with the higher id
     * first.
     */
    override suspend fun getAll(): List<DownloadEntity> = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM downloads ORDER BY createdAt DESC, id DESC")
        try {
            val list = ArrayList<DownloadEntity>()
            while (statement.step()) list.add(read(statement))
            list
        } finally {
            statement.close()
        }
    }

    override suspend fun getById(id: Long): DownloadEntity? = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM downloads WHERE id = ? LIMIT 1")
        try {
            statement.bindLong(1, id)
            // A single step reads at most one row; no match gives null.
            if (statement.step()) read(statement) else null
        } finally {
            statement.close()
        }
    }

    /**
     * The id goes through nullif, so an id of 0 is bound as NULL and SQLite picks the rowid. Any
     * other id is inserted as given.
     */
    override suspend fun insert(entity: DownloadEntity): Long = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare(
            "INSERT INTO downloads (url, fileName, mimeType, localPath, status, bytesDownloaded, totalBytes, " +
                "errorMessage, referer, userAgent, createdAt, finishedAt, etag, acceptRanges, contentUri, id) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, nullif(?, 0))"
        )
        try {
            bind(statement, entity)
            statement.step()
        } finally {
            statement.close()
        }
        // This is read on the same connection right after the step, so it is the rowid this insert
        // produced, whether SQLite chose it or the entity supplied it.
        getLastInsertedRowId(connection)
    }

    override suspend fun update(entity: DownloadEntity) = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare(
            "UPDATE downloads SET url = ?, fileName = ?, mimeType = ?, localPath = ?, status = ?, bytesDownloaded = ?, " +
                "totalBytes = ?, errorMessage = ?, referer = ?, userAgent = ?, createdAt = ?, finishedAt = ?, etag = ?, " +
                "acceptRanges = ?, contentUri = ? WHERE id = ?"
        )
        try {
            // Reusing bind puts the entity's id at parameter 16, the WHERE id = ?; an id with no
            // row updates nothing and raises no error.
            bind(statement, entity)
            statement.step()
        } finally {
            statement.close()
        }
        // The block ends with Unit so the call's result matches the interface's Unit return, not
        // step's Boolean.
        Unit
    }

    override suspend fun deleteById(id: Long) = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM downloads WHERE id = ?")
        try {
            statement.bindLong(1, id)
            statement.step()
        } finally {
            statement.close()
        }
        Unit
    }

    /** Binds every column but id to 1..15 and the id to 16, the order of insert and update. */
    private fun bind(statement: SQLiteStatement, entity: DownloadEntity) {
        fun text(index: Int, value: String?) = if (value == null) statement.bindNull(index) else statement.bindText(index, value)
        statement.bindText(1, entity.url)
        statement.bindText(2, entity.fileName)
        text(3, entity.mimeType)
        text(4, entity.localPath)
        statement.bindText(5, entity.status)
        statement.bindLong(6, entity.bytesDownloaded)
        statement.bindLong(7, entity.totalBytes)
        text(8, entity.errorMessage)
        text(9, entity.referer)
        text(10, entity.userAgent)
        statement.bindLong(11, entity.createdAt)
        val finishedAt = entity.finishedAt
        // A null finishedAt is stored as SQL NULL rather than 0, and read back as null.
        if (finishedAt == null) statement.bindNull(12) else statement.bindLong(12, finishedAt)
        text(13, entity.etag)
        // SQLite has no boolean type, so acceptRanges is stored as 1 or 0 and read back as true
        // for any non-zero value.
        statement.bindLong(14, if (entity.acceptRanges) 1L else 0L)
        text(15, entity.contentUri)
        statement.bindLong(16, entity.id)
    }

    private fun read(statement: SQLiteStatement): DownloadEntity {
        // Columns are looked up by name on each read, so the mapping does not depend on the column
        // order of SELECT *; a missing column throws.
        fun column(name: String) = getColumnIndexOrThrow(statement, name)
        fun text(name: String): String? = column(name).let { if (statement.isNull(it)) null else statement.getText(it) }
        return DownloadEntity(
            statement.getLong(column("id")),
            statement.getText(column("url")),
            statement.getText(column("fileName")),
            text("mimeType"),
            text("localPath"),
            statement.getText(column("status")),
            statement.getLong(column("bytesDownloaded")),
            statement.getLong(column("totalBytes")),
            text("errorMessage"),
            text("referer"),
            text("userAgent"),
            statement.getLong(column("createdAt")),
            column("finishedAt").let { if (statement.isNull(it)) null else statement.getLong(it) },
            text("etag"),
            statement.getLong(column("acceptRanges")) != 0L,
            text("contentUri"),
        )
    }
}
