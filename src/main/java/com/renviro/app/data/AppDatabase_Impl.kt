/*
 * Hands Room the concrete app database: the open delegate, an invalidation tracker over six
 * tables, and six DAOs. Each DAO is built lazily by DaoFactory on first use and then reused. The
 * DAO getters only unwrap their holders. The type converter map lists every DAO with no
 * converters, and the auto-migration hooks return nothing.
 */
package com.renviro.app.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass
import unnamed.AppSettingDao
import unnamed.BookmarkDao
import unnamed.ChatGptConversationDao
import unnamed.DaoFactory
import unnamed.DatabaseOpenDelegate
import unnamed.DownloadDao
import unnamed.HistoryDao
import unnamed.TabDao

class AppDatabase_Impl : AppDatabase() {

    /**
     * Each holder passes its own number, 0 to 5, to DaoFactory; no two holders share one.
     */
    @JvmField
    val historyDaoHolder = lazy(DaoFactory(this, 1))

    /**
     * Declaration order does not set the numbers: bookmarks take 0 while history, declared first,
     * takes 1.
     */
    @JvmField
    val bookmarkDaoHolder = lazy(DaoFactory(this, 0))

    @JvmField
    val tabDaoHolder = lazy(DaoFactory(this, 2))

    @JvmField
    val downloadDaoHolder = lazy(DaoFactory(this, 3))

    @JvmField
    val chatGptDaoHolder = lazy(DaoFactory(this, 4))

    @JvmField
    val settingsDaoHolder = lazy(DaoFactory(this, 5))

    override fun createOpenDelegate(): RoomOpenDelegate {
        return DatabaseOpenDelegate(this)
    }

    /**
     * Forwards to Room's own tracker setup, so code in the same module can start invalidation
     * tracking on an open connection.
     */
    internal fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

    override fun clearAllTables() {
        // Empties all six tables in one call. False tells Room no foreign keys need handling while
        // deleting.
        performClear(false, "history", "bookmarks", "tabs", "downloads", "chatgpt_conversations", "app_settings")
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // The six tables listed here match the six DAO holders above; a new table would need
        // adding too.
        return InvalidationTracker(
            this,
            linkedMapOf<String, String>(),
            linkedMapOf<String, Set<String>>(),
            "history",
            "bookmarks",
            "tabs",
            "downloads",
            "chatgpt_conversations",
            "app_settings",
        )
    }

    /**
     * Each DAO maps to an empty list, so Room expects no type converter instances to be supplied
     * for any of them.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        return linkedMapOf<KClass<*>, List<KClass<*>>>().apply {
            put(BookmarkDao::class, emptyList())
            put(HistoryDao::class, emptyList())
            put(TabDao::class, emptyList())
            put(DownloadDao::class, emptyList())
            put(ChatGptConversationDao::class, emptyList())
            put(AppSettingDao::class, emptyList())
        }
    }

    /**
     * Both auto-migration hooks return empty collections, so Room builds no automatic migrations
     * for this database.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        return linkedSetOf()
    }

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList()
    }

    /**
     * Each getter reads its holder's value, so repeated calls return the same DAO. The cast fails
     * only if the factory yields a different type.
     */
    override fun historyDao(): HistoryDao {
        return historyDaoHolder.value as HistoryDao
    }

    override fun chatGptConversationDao(): ChatGptConversationDao {
        return chatGptDaoHolder.value as ChatGptConversationDao
    }

    override fun downloadDao(): DownloadDao {
        return downloadDaoHolder.value as DownloadDao
    }

    override fun bookmarkDao(): BookmarkDao {
        return bookmarkDaoHolder.value as BookmarkDao
    }

    override fun tabDao(): TabDao {
        return tabDaoHolder.value as TabDao
    }

    override fun settings(): AppSettingDao {
        return settingsDaoHolder.value as AppSettingDao
    }
}
