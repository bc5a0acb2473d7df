package unnamed

import android.content.Context
import androidx.room.withTransaction
import com.renviro.app.data.AppDatabase

/** Runs a piece of the app database's work as one transaction of the database of [context]. */
object ContextRunner {
    suspend fun <T> execute(context: Context, block: suspend () -> T): T =
        AppDatabase.getInstance(context).withTransaction { block() }
}
