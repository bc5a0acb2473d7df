/*
 * Data access for downloaded songs, looked up and deleted by trackKey, implemented by
 * MusicDownloadDao_Impl.
 */
package unnamed

import androidx.room.Dao
import com.renviro.app.data.music.MusicDownloadEntity

@Dao
interface MusicDownloadDao {
    suspend fun upsert(entity: MusicDownloadEntity)

    suspend fun find(trackKey: String): MusicDownloadEntity?

    suspend fun getAll(): List<MusicDownloadEntity>

    suspend fun delete(trackKey: String)

    suspend fun deleteAll()
}
