/*
 * Room's open delegate for AppDatabase at schema version 1. On creation it creates six tables,
 * each with CREATE TABLE IF NOT EXISTS. dropAllTables drops the same six by name. Each open starts
 * AppDatabase_Impl's invalidation tracker on the connection. The version and the two identity hash
 * strings go to RoomOpenDelegate. The pre- and post-migrate and onCreate hooks do nothing. Schema
 * validation reports success without inspecting the tables.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.renviro.app.data.AppDatabase_Impl

/** Schema of AppDatabase (version 1): creates, drops and opens its six tables. */
class DatabaseOpenDelegate(
    private val database: RoomDatabase,
) : RoomOpenDelegate(1, "7dee8c84f53bfc7b37af5a431bf9a5a8", "7dee8c84f53bfc7b37af5a431bf9a5a8") {
    override fun createAllTables(connection: SQLiteConnection) {
        // Each visit is its own autoincremented row, so one url can appear many times.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`url` TEXT NOT NULL, `title` TEXT NOT NULL, `visitedAt` INTEGER NOT NULL)"
        )
        // Keyed by url, so one url holds at most one bookmark row.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `bookmarks` (`url` TEXT NOT NULL, `title` TEXT NOT NULL, " +
                "`createdAt` INTEGER NOT NULL, PRIMARY KEY(`url`))"
        )
        // Tabs are keyed by their string id. orderIndex stores the strip position, and isAgeGateAd
        // stores a boolean as an integer.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `tabs` (`id` TEXT NOT NULL, `url` TEXT NOT NULL, `title` TEXT NOT NULL, " +
                "`orderIndex` INTEGER NOT NULL, `isAgeGateAd` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        )
        // Columns without NOT NULL (mime type, local path, error, referer, user agent, finish
        // time, etag, content uri) may be null. acceptRanges is a boolean stored as an integer.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `downloads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`url` TEXT NOT NULL, `fileName` TEXT NOT NULL, `mimeType` TEXT, `localPath` TEXT, " +
                "`status` TEXT NOT NULL, `bytesDownloaded` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, " +
                "`errorMessage` TEXT, `referer` TEXT, `userAgent` TEXT, `createdAt` INTEGER NOT NULL, " +
                "`finishedAt` INTEGER, `etag` TEXT, `acceptRanges` INTEGER NOT NULL, `contentUri` TEXT)"
        )
        // messagesJson holds a conversation's whole message list as one text value.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `chatgpt_conversations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`title` TEXT NOT NULL, `preview` TEXT NOT NULL, `messagesJson` TEXT NOT NULL, " +
                "`createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `agentSlug` TEXT NOT NULL)"
        )
        // Key-value settings, with one row per key.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `app_settings` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))"
        )
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        // This list must name every table createAllTables makes, or a dropped schema would leave
        // that table behind.
        for (table in listOf("history", "bookmarks", "tabs", "downloads", "chatgpt_conversations", "app_settings")) {
            connection.execSQL("DROP TABLE IF EXISTS `$table`")
        }
    }

    override fun onCreate(connection: SQLiteConnection) {
    }

    /**
     * Expects the database passed in to be an AppDatabase_Impl. The tracker is started on every
     * open, so observers learn of table changes.
     */
    override fun onOpen(connection: SQLiteConnection) {
        (database as AppDatabase_Impl).initInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {
    }

    override fun onPostMigrate(connection: SQLiteConnection) {
    }

    /**
     * Returns valid with no message, so opening continues without comparing the tables.
     */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        return ValidationResult(true, null)
    }
}
