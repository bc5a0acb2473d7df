package unnamed

import androidx.room.RoomDatabase

/** Room-style implementation of [DownloadDao] over the `downloads` table. */
class DownloadDao_Impl(
    @JvmField val db: RoomDatabase,
) : DownloadDao
