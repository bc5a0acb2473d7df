/*
 * Acts as Room's open delegate for the music database at schema version 2. It creates five tables
 * with their indexes on a fresh database, drops all five when asked, and on each open turns on
 * foreign keys before handing the connection to the invalidation tracker. The favorite, history
 * and download tables share one column layout from trackTable and differ only in their trailing
 * timestamp or file columns. Schema validation always reports success, so a table whose columns
 * differ is not detected here.
 */
package unnamed

import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.renviro.app.data.music.MusicDatabase_Impl

/** Schema of MusicDatabase (version 2): creates, drops and opens the five music tables. */
class OpenHelperImpl(
    private val database: MusicDatabase_Impl,
) : RoomOpenDelegate(2, "4bab9f609ec442eb81784f191783b416", "4bab9f609ec442eb81784f191783b416") {
    /**
     * Every track table is keyed on trackKey, and lastColumns is spliced in just before the
     * PRIMARY KEY clause; for example, "`addedAt` INTEGER NOT NULL" gives favorite its addedAt
     * column.
     */
    private fun trackTable(name: String, lastColumns: String) =
        "CREATE TABLE IF NOT EXISTS `$name` (`trackKey` TEXT NOT NULL, `source` TEXT NOT NULL, `songmid` TEXT NOT NULL, " +
            "`name` TEXT NOT NULL, `singer` TEXT NOT NULL, `albumName` TEXT NOT NULL, `interval` TEXT, `img` TEXT, " +
            "`hash` TEXT, `strMediaMid` TEXT, `copyrightId` TEXT, `payloadJson` TEXT NOT NULL, $lastColumns, PRIMARY KEY(`trackKey`))"

    override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL(trackTable("favorite", "`addedAt` INTEGER NOT NULL"))
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_addedAt` ON `favorite` (`addedAt`)")
        connection.execSQL(trackTable("history", "`playedAt` INTEGER NOT NULL"))
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_history_playedAt` ON `history` (`playedAt`)")
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `playlist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, " +
                "`description` TEXT NOT NULL, `coverPath` TEXT, `createdAt` INTEGER NOT NULL, `remotePlaylistId` TEXT, " +
                "`syncState` TEXT, `lastSyncedAt` INTEGER)"
        )
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_name` ON `playlist` (`name`)")
        // The composite key (playlistId, trackKey) allows one row per track in each playlist, and
        // the cascade removes those rows together with their playlist.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `playlist_item` (`playlistId` INTEGER NOT NULL, `trackKey` TEXT NOT NULL, " +
                "`source` TEXT NOT NULL, `songmid` TEXT NOT NULL, `name` TEXT NOT NULL, `singer` TEXT NOT NULL, " +
                "`payloadJson` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `remoteTrackId` TEXT, `itemSyncState` TEXT, " +
                "PRIMARY KEY(`playlistId`, `trackKey`), FOREIGN KEY(`playlistId`) REFERENCES `playlist`(`id`) " +
                "ON UPDATE NO ACTION ON DELETE CASCADE )"
        )
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_item_playlistId_sortOrder` ON `playlist_item` (`playlistId`, `sortOrder`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_item_trackKey` ON `playlist_item` (`trackKey`)")
        connection.execSQL(
            trackTable("download", "`localPath` TEXT NOT NULL, `byteSize` INTEGER NOT NULL, `downloadedAt` INTEGER NOT NULL")
        )
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_download_downloadedAt` ON `download` (`downloadedAt`)")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `favorite`")
        connection.execSQL("DROP TABLE IF EXISTS `history`")
        connection.execSQL("DROP TABLE IF EXISTS `playlist`")
        connection.execSQL("DROP TABLE IF EXISTS `playlist_item`")
        connection.execSQL("DROP TABLE IF EXISTS `download`")
    }

    override fun onCreate(connection: SQLiteConnection) {
    }

    override fun onOpen(connection: SQLiteConnection) {
        // playlist_item relies on ON DELETE CASCADE, which SQLite applies only with foreign keys on.
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Room's invalidation tracker uses this connection to notice table changes for its
        // observers.
        database.initInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {
    }

    override fun onPostMigrate(connection: SQLiteConnection) {
    }

    /**
     * Returns valid without checking any table, so Room accepts whatever schema the file already
     * holds.
     */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)
}
