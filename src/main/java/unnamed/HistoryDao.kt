package unnamed

import com.renviro.app.data.HistoryEntity

/** The app database's `history` table. */
interface HistoryDao {
    /** Records a visit to [url] with [title] at [visitedAt]; returns the new row's id. */
    suspend fun insert(url: String, title: String, visitedAt: Long): Long

    /** The [limit] latest visits, newest first. */
    suspend fun query(limit: Int): List<HistoryEntity>

    /** Deletes the visit with [id]. */
    suspend fun delete(id: Long)

    /** Deletes every visit made before [cutoff] (epoch milliseconds). */
    suspend fun deleteBefore(cutoff: Long)

    /** Deletes every visit. */
    suspend fun clear()
}
