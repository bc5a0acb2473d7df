package unnamed

import com.renviro.app.data.AppDatabase_Impl

/** Creates the DAO of [AppDatabase_Impl] that [kind] names, on the first read of its holder. */
class DaoFactory(private val database: AppDatabase_Impl, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> BookmarkDao_Impl(database)
        1 -> HistoryDao_Impl(database)
        2 -> TabDao_Impl(database)
        3 -> DownloadDao_Impl(database)
        4 -> ChatGptConversationDao_Impl(database)
        else -> AppSettingDao_Impl(database)
    }
}
