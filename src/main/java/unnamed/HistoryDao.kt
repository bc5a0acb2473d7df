package unnamed

/** The app database's `history` table. */
interface HistoryDao
