/*
 * Keeps favourites in the `favorite` table the same way the download DAO keeps its rows: an INSERT
 * OR REPLACE adapter for writes, statements run through Room's performSuspending, and rows mapped
 * by column name. observeAll uses createFlow to rerun the same SELECT whenever Room reports a
 * change to the favorite table. TrackColumns and bindTextOrNull, defined here, also serve the
 * download DAO for the twelve columns both tables share.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renviro.app.data.music.MusicFavoriteEntity
import kotlinx.coroutines.flow.Flow

/** Room-style implementation of [MusicFavoriteDao] over the `favorite` table. */
class MusicFavoriteDao_Impl(
    @JvmField val db: RoomDatabase,
) : MusicFavoriteDao {
    @JvmField val insertAdapter = object : EntityInsertAdapter<MusicFavoriteEntity>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `favorite` (`trackKey`,`source`,`songmid`,`name`,`singer`,`albumName`,`interval`,`img`,`hash`,`strMediaMid`,`copyrightId`,`payloadJson`,`addedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: MusicFavoriteEntity) {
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
            // addedAt is the only column beyond the shared twelve, bound last to match the
            // INSERT's column order.
            statement.bindLong(13, entity.addedAt)
        }
    }

    /**
     * An insert that repeats an existing row's unique key replaces that row, so its addedAt takes
     * the new entity's value.
     */
    override suspend fun insert(entity: MusicFavoriteEntity) = performSuspending(db, false, true) { connection ->
        insertAdapter.insert(connection, entity)
    }

    override suspend fun delete(trackKey: String) = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM `favorite` WHERE trackKey = ?")
        try {
            statement.bindText(1, trackKey)
            statement.step()
            Unit
        } finally {
            statement.close()
        }
    }

    /**
     * Read-only without a transaction, like the other reads.
     */
    override suspend fun exists(trackKey: String): Boolean = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT COUNT(*) FROM `favorite` WHERE trackKey = ?")
        try {
            statement.bindText(1, trackKey)
            // COUNT(*) yields one row. The && keeps getLong from running if step returns false,
            // and a count above 0 means the key is stored.
            statement.step() && statement.getLong(0) > 0
        } finally {
            // Closed in finally because this query doesn't go through readAll.
            statement.close()
        }
    }

    /**
     * readAll closes the statement it is given.
     */
    override suspend fun getAll(): List<MusicFavoriteEntity> = performSuspending(db, true, false) { connection ->
        readAll(connection.prepare(SELECT_ALL))
    }

    /**
     * The false flag runs each query outside a transaction, and every emission prepares SELECT_ALL
     * anew, which readAll then closes.
     */
    override fun observeAll(): Flow<List<MusicFavoriteEntity>> =
        createFlow(db, false, arrayOf("favorite")) { connection -> readAll(connection.prepare(SELECT_ALL)) }

    private fun readAll(statement: SQLiteStatement): List<MusicFavoriteEntity> {
        try {
            val c = TrackColumns(statement)
            val addedAt = getColumnIndexOrThrow(statement, "addedAt")
            val result = ArrayList<MusicFavoriteEntity>()
            while (statement.step()) {
                result.add(
                    MusicFavoriteEntity(
                        c.text(c.trackKey), c.text(c.source), c.text(c.songmid), c.text(c.name), c.text(c.singer),
                        c.text(c.albumName), c.textOrNull(c.interval), c.textOrNull(c.img), c.textOrNull(c.hash),
                        c.textOrNull(c.strMediaMid), c.textOrNull(c.copyrightId), c.text(c.payloadJson),
                        statement.getLong(addedAt),
                    )
                )
            }
            return result
        } finally {
            statement.close()
        }
    }

    private companion object {
        /**
         * Shared by getAll and observeAll, so both list the newest favourite first.
         */
        const val SELECT_ALL = "SELECT * FROM `favorite` ORDER BY addedAt DESC"
    }
}

/** Column positions shared by the favorite, history and download tables. */
internal class TrackColumns(private val statement: SQLiteStatement) {
    /**
     * Each index is resolved by name once per statement, and a column missing from the result
     * throws here.
     */
    val trackKey = getColumnIndexOrThrow(statement, "trackKey")
    val source = getColumnIndexOrThrow(statement, "source")
    val songmid = getColumnIndexOrThrow(statement, "songmid")
    val name = getColumnIndexOrThrow(statement, "name")
    val singer = getColumnIndexOrThrow(statement, "singer")
    val albumName = getColumnIndexOrThrow(statement, "albumName")
    val interval = getColumnIndexOrThrow(statement, "interval")
    val img = getColumnIndexOrThrow(statement, "img")
    val hash = getColumnIndexOrThrow(statement, "hash")
    val strMediaMid = getColumnIndexOrThrow(statement, "strMediaMid")
    val copyrightId = getColumnIndexOrThrow(statement, "copyrightId")
    val payloadJson = getColumnIndexOrThrow(statement, "payloadJson")

    /**
     * Used for the columns the entities hold as non-null.
     */
    fun text(index: Int): String = statement.getText(index)

    /**
     * isNull is checked first, so a SQL NULL comes back as null rather than as text.
     */
    fun textOrNull(index: Int): String? = if (statement.isNull(index)) null else statement.getText(index)
}

/**
 * Used by both insert adapters for the nullable columns: null binds SQL NULL, anything else binds
 * as text.
 */
internal fun SQLiteStatement.bindTextOrNull(index: Int, value: String?) {
    if (value == null) bindNull(index) else bindText(index, value)
}
