package unnamed

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The favourites' job blocks of FavoriteAddTask: kind 4 tells whether the song is a favourite. */
class MusicFavoriteTask(
    private val model: MusicSearchViewModel,
    private val trackKey: String,
    private val completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        4 -> model.searchRepository.database.favoriteDao().exists(trackKey)
        else -> null
    }
}

/** Takes a song off the favourites in the given connection (kind 9). */
class FavoriteRemoval(private val trackKey: String, private val kind: Int) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        if (kind != 9) return
        val statement = connection.prepare("DELETE FROM `favorite` WHERE trackKey = ?")
        try {
            statement.bindText(1, trackKey)
            statement.step()
        } finally {
            statement.close()
        }
    }
}

/** The database the favourites DAO runs its statements on. */
val MusicFavoriteDao.db: RoomDatabase get() = (this as MusicFavoriteDao_Impl).db

val MusicSearchViewModel.application: android.app.Application get() = getApplication()
