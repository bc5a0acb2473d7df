package unnamed

/** The app database's `downloads` table. */
interface DownloadDao
