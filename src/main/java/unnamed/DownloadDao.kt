package unnamed

import com.renviro.app.download.DownloadEntity

/** The app database's `downloads` table. */
interface DownloadDao {
    /** Every download, newest first. */
    suspend fun getAll(): List<DownloadEntity>

    suspend fun getById(id: Long): DownloadEntity?

    /** Adds a row and returns its new id (the entity's id 0 lets SQLite choose it). */
    suspend fun insert(entity: DownloadEntity): Long

    suspend fun update(entity: DownloadEntity)

    suspend fun deleteById(id: Long)
}
