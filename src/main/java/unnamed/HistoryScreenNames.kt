package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import com.renviro.app.data.AppDatabase

/** Names the history screen's files call: Room's one-connection read, the database itself, the history clear. */
suspend fun <R> withTransaction(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> R): R =
    performSuspending(db, isReadOnly, inTransaction, block)

val AppDatabase.roomDb: RoomDatabase get() = this

suspend fun DataRepository.clearRecords() = clearHistory()
