package unnamed

import android.net.Uri
import android.widget.Toast
import com.renviro.app.data.music.MusicPlaylistEntity
import com.renviro.app.ui.music.MusicActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A value a lambda shares with the code around it (a dialog's picked cover, a latest snapshot). */
class ValueRef<T> {
    @Suppress("UNCHECKED_CAST")
    @JvmField var value: T = null as T
}

/** A one-argument callback handed on from Java (a task of its own, or what runs after a step). */
interface SuspendFunction1 : (Any?) -> Any?

/** Kotlin's string helpers as the Java files call them. */
object StringHelpers {
    @JvmStatic fun trim(text: CharSequence): CharSequence = text.trim()

    @JvmStatic fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()
}

/** The playlist a metadata edit is for: the detail open on the screen. */
val MusicState.metadataTimestamp: Long? get() = selectedPlaylistId

/** The open playlist's detail with a new title and artist (its description line). */
fun MusicState.copy(title: String, artist: String?): MusicState = copy(detailTitle = title, detailDescription = artist)

/**
 * Kind 0 (MusicActivity, a local playlist created from its dialog): a message is said in a toast;
 * a new playlist's id goes on to [completion] (e.g. add the song the dialog was opened for).
 */
class PlaylistCallback(
    private val activity: MusicActivity,
    private val completion: SuspendFunction1?,
    private val kind: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(playlistId: Any?, message: Any?) {
        if (kind != 0) return
        if (message != null) Toast.makeText(activity, message.toString(), Toast.LENGTH_SHORT).show()
        if (playlistId != null) completion?.invoke(playlistId)
    }
}

/** Copies the picked cover into the app's files (the upload sends it from there); the file's path. */
private fun saveCover(viewModel: MusicSearchViewModel, playlistId: Long, uri: Uri): String? {
    val file = File(viewModel.context.filesDir, "music/covers/$playlistId.img")
    file.parentFile?.mkdirs()
    val input = viewModel.context.contentResolver.openInputStream(uri) ?: return null
    input.use { source -> file.outputStream().use { source.copyTo(it) } }
    return file.path
}

/** Creates a local playlist ([title], [artist] as its description, the picked [uri] as cover); the lists reload. */
class BrowserTaskLambda(
    private val viewModel: MusicSearchViewModel,
    private val title: String,
    private val artist: String,
    private val uri: Uri?,
    private val callback: PlaylistCallback,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val id = withContext(Dispatchers.IO) {
            val dao = viewModel.searchRepository.database.playlistDao()
            val id = dao.insert(MusicPlaylistEntity(0, title, artist, null, System.currentTimeMillis(), null, null, null))
            if (uri != null) {
                saveCover(viewModel, id, uri)?.let { path -> dao.getById(id)?.let { dao.update(it.copy(coverPath = path)) } }
            }
            id
        }
        viewModel.loadPlaylists()
        callback.invoke(id, null)
    }
}

/** Writes a local playlist's title, artist (description) and, when one was picked, its cover. */
suspend fun uriMetadataWrite(uri: Uri?, viewModel: MusicSearchViewModel, playlistId: Long, title: String, author: String) {
    val dao = viewModel.searchRepository.database.playlistDao()
    val playlist = dao.getById(playlistId) ?: return
    val cover = uri?.let { saveCover(viewModel, playlistId, it) } ?: playlist.coverPath
    dao.update(playlist.copy(name = title, description = author, coverPath = cover))
}

/** The edit of a local playlist from its dialog (uriMetadataUpdate) as a coroutine body. */
class UriMetadataUpdateCoroutine(
    private val viewModel: MusicSearchViewModel,
    private val playlistId: Long,
    private val callback: BooleanCallback,
    private val uri: Uri?,
    private val title: String,
    private val artist: String,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        uriMetadataUpdate(viewModel, playlistId, callback, uri, title, artist)
    }
}
