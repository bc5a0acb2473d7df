/*
 * Data access for favourite songs keyed by trackKey, with a one-off list and a Flow that re-emits
 * when the table changes.
 */
package unnamed

import androidx.room.Dao
import com.renviro.app.data.music.MusicFavoriteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MusicFavoriteDao {
    suspend fun insert(entity: MusicFavoriteEntity)

    suspend fun delete(trackKey: String)

    suspend fun exists(trackKey: String): Boolean

    suspend fun getAll(): List<MusicFavoriteEntity>

    fun observeAll(): Flow<List<MusicFavoriteEntity>>
}
