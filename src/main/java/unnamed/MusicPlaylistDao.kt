/*
 * Local playlist table operations: insert returning the row id, update, list all, look up by id,
 * and delete.
 */
package unnamed

import androidx.room.Dao
import com.renviro.app.data.music.MusicPlaylistEntity

@Dao
interface MusicPlaylistDao {
    suspend fun insert(entity: MusicPlaylistEntity): Long

    suspend fun update(entity: MusicPlaylistEntity)

    suspend fun getAll(): List<MusicPlaylistEntity>

    suspend fun getById(id: Long): MusicPlaylistEntity?

    suspend fun delete(id: Long)
}
