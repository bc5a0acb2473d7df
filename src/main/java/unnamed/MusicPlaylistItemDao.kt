/*
 * Operations on the songs of local playlists: add one, list them in order, count them, remove one,
 * and record a song's remote id and sync state.
 */
package unnamed

import androidx.room.Dao
import com.renviro.app.data.music.MusicPlaylistItemEntity

@Dao
interface MusicPlaylistItemDao {
    suspend fun insert(item: MusicPlaylistItemEntity)

    suspend fun getItems(playlistId: Long): List<MusicPlaylistItemEntity>

    suspend fun count(playlistId: Long): Int

    suspend fun remove(playlistId: Long, trackKey: String)

    suspend fun updateSync(playlistId: Long, trackKey: String, remoteTrackId: String?, itemSyncState: String?)
}
