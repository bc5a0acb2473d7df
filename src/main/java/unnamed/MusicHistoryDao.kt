/*
 * Play-history table operations: record a played song, read the most recent plays, delete one by
 * track key.
 */
package unnamed

import androidx.room.Dao
import com.renviro.app.data.music.MusicHistoryEntity

@Dao
interface MusicHistoryDao {
    suspend fun upsert(entity: MusicHistoryEntity)

    suspend fun getRecent(limit: Int): List<MusicHistoryEntity>

    suspend fun delete(trackKey: String)
}
