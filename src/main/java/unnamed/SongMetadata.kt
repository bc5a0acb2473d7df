package unnamed

import com.renviro.app.data.music.MusicDatabase

/**
 * Details found for a song after it started playing: a song that came without a cover takes the
 * one the music library already keeps for it (favorites, then downloads).
 */
object SongMetadata {
    suspend fun resolve(song: FavoriteSong): FavoriteSong {
        if (!song.img.isNullOrBlank()) return song
        val context = MusicPlayer.instance.context ?: return song
        val database = MusicDatabase.getInstance(context)
        val key = SongKeys.trackKey(song)
        val cover = database.favoriteDao().getAll().firstOrNull { it.trackKey == key }?.img?.takeIf { it.isNotBlank() }
            ?: database.downloadDao().find(key)?.img?.takeIf { it.isNotBlank() }
            ?: return song
        return song.copy(img = cover)
    }
}
