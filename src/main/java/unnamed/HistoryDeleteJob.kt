package unnamed

/** Deletes the visits recorded before [cutoff] (epoch milliseconds) from [repo]'s history. */
class HistoryDeleteJob(
    private val kind: Int,
    private val cutoff: Long,
    private val repo: DataRepository,
) {
    suspend fun run() {
        repo.historyDao.deleteBefore(cutoff)
    }
}
