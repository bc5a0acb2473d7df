/*
 * Toggles a song's favorite status. It checks on the IO dispatcher whether the song's key is
 * already stored, then Checked deletes or inserts the row on IO. Analytics are sent only for a new
 * add, and the view model then reloads its sections. The lookup must finish before Checked runs,
 * since its result picks the branch.
 */
package unnamed

import androidx.room.util.performSuspending
import com.renviro.app.data.music.MusicFavoriteEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FavoriteAddTask(
    private val song: FavoriteSong,
    private val repository: MusicSearchViewModel
) {
    suspend fun run() {
        val songId = SongKeys.trackKey(song)
        // This one result drives both the branch in Checked and whether analytics fire below.
        val isFavorite = withContext(Dispatchers.IO, MusicFavoriteTask(repository, songId, null, 4)) as Boolean

        withContext(Dispatchers.IO) {
            Checked(isFavorite, repository, songId, song).run()
        }

        // Events go out only when the song was not a favorite beforehand, that is, when this call
        // stored it.
        if (!isFavorite) {
            val app = repository.application
            RemoteIppClient.logNovelEvent(app, null, "music_favorite_add")
            RemoteIppClient.sendAnalytics(app, "music_favorite_add", emptyMap())
        }
        // This runs after the database write has completed, so the reload sees the changed row.
        repository.applyLoadedSections()
    }

    class Checked(
        private val shouldAdd: Boolean,
        private val repository: MusicSearchViewModel,
        private val songId: String,
        private val song: FavoriteSong
    ) {
        // Removes the entry when the song is already a favorite, otherwise stores it.
        suspend fun run() {
            if (shouldAdd) {
                val dao = repository.searchRepository.database.favoriteDao()
                performSuspending(dao.db, false, true, FavoriteRemoval(songId, 9))
            } else {
                val localRepo = repository.searchRepository
                val dao = localRepo.database.favoriteDao()
                // The key is recomputed with the same function used for the lookup, and addedAt
                // takes the current wall-clock milliseconds.
                val entity = MusicFavoriteEntity(
                    trackKey = SongKeys.trackKey(song),
                    source = song.source,
                    songmid = song.songmid,
                    name = song.name,
                    singer = song.singer,
                    albumName = song.albumName,
                    interval = song.interval,
                    img = song.img,
                    hash = song.hash,
                    strMediaMid = song.strMediaMid,
                    copyrightId = song.copyrightId,
                    payloadJson = SongKeys.payload(song).toString(),
                    addedAt = System.currentTimeMillis()
                )
                performSuspending(dao.db, false, true, CallbackDispatcher(dao, entity, 17))
            }
        }
    }
}
