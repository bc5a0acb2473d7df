package unnamed

import com.renviro.app.BrowserApp
import com.renviro.app.download.DownloadEntity

/** The download records, read once and kept until a refresh reads them again. */
object DownloadRepository {
    @Volatile
    private var records: List<DownloadEntity>? = null

    /** The kept records; read from the table when none are kept yet or when [force]. */
    suspend fun refresh(force: Boolean): List<DownloadEntity> {
        val kept = records
        if (kept != null && !force) return kept
        return BrowserApp.instance.database.downloadDao().getAll().also { records = it }
    }
}
