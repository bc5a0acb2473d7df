package unnamed

import android.content.Context
import com.renviro.browser.R
import java.io.File

/** Files of the music part: the playback cache and the downloaded songs. */
object MusicCache {
    fun cacheDir(context: Context): File = File(context.cacheDir, "music")

    /** The song's cached audio file, null when there is none. */
    fun cachedFile(context: Context, song: FavoriteSong): File? = File(cacheDir(context), SongKeys.trackKey(song)).takeIf { it.isFile }

    /**
     * The address the source scripts give for the song (BuiltinScriptLoader: the song's qualities in turn,
     * then the next script), unless the song has a source of its own; [retry] moves on to the next script first.
     */
    suspend fun resolveAddress(context: Context, song: FavoriteSong, retry: Boolean): String {
        // A remote playlist's song plays from the file its manifest gives.
        song.sources.firstNotNullOfOrNull { UrlResolver.resolveUrl(it, emptyList()) }?.let { return it }
        val loader = ScriptRegistry.loader ?: error(context.getString(R.string.music_play_error_resolve))
        loader.ensureLoaded(BuiltinScriptLoader.BUILTIN_SOURCE_PATHS)
        return loader.resolveQuality(song, retry, song.qualities.map { it.type })
            ?: error(context.getString(R.string.music_play_error_resolve))
    }

    fun downloadDir(context: Context): File = File(context.filesDir, "music/downloads")

    /** Bytes of all files under the folder. */
    fun sizeOf(dir: File): Long = dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    /** Deletes the cached audio files, except those of [keep] (the song playing now). */
    fun deleteCacheFiles(context: Context, keep: FavoriteSong?) {
        val keepPrefix = keep?.let { SongKeys.trackKey(it) }
        cacheDir(context).listFiles()?.forEach { file ->
            if (keepPrefix == null || !file.name.startsWith(keepPrefix)) {
                file.deleteRecursively()
            }
        }
    }

    /** Deletes the downloaded files and their records, except those of [keep]. */
    suspend fun deleteDownloads(context: Context, repository: RemotePlaylistSync, keep: FavoriteSong?) {
        val dao = repository.database.downloadDao()
        val keepKey = keep?.let { SongKeys.trackKey(it) }
        for (download in dao.getAll()) {
            if (download.trackKey == keepKey) continue
            File(download.localPath).delete()
            dao.delete(download.trackKey)
        }
        // Files without a record are removed too.
        val kept = keepKey?.let { dao.find(it)?.localPath }
        downloadDir(context).listFiles()?.forEach { file ->
            if (file.path != kept) file.deleteRecursively()
        }
    }
}
