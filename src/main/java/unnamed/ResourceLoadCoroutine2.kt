package unnamed

import android.content.Context
import androidx.room.util.performSuspending

/** Loads the resource for [key] using the repository's context. */
suspend fun resourceLoadCoroutine2(repository: DataRepository, key: String) {
    val ctx: Context = repository.context
    ResourceLoader.load(ctx, key)
}

/** Runs the resource write for [key] inside a database write transaction. */
suspend fun resourceLoadCoroutine2Transaction(repository: DataRepository, key: String) {
    val db = repository.database
    // The write runs inside a database transaction on the repository's database, so it commits as
    // one unit.
    performSuspending(db, false, true, ResourceWrite(key, 1))
}
