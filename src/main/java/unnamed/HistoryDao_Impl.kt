package unnamed

import androidx.room.RoomDatabase

/** Room-style implementation of [HistoryDao] over the `history` table. */
class HistoryDao_Impl(
    @JvmField val db: RoomDatabase,
) : HistoryDao
