/*
 * Supplies the Room database implementation for NovelDatabase by hand. It creates and drops the
 * sources, shelf and history tables, starts invalidation tracking on open so observed flows
 * refresh, and hands out one lazily built DAO of each kind. The DAOs receive this database and run
 * their SQL through it.
 */
package com.renviro.app.data.novel

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/** What Room's compiler would generate for [NovelDatabase] (version 1: sources, shelf, history). */
class NovelDatabase_Impl : NovelDatabase() {
    /**
     * Each DAO is created on first request, and the same instance is returned afterwards.
     */
    private val sourceDao = lazy { NovelSourceDao_Impl(this) }
    private val shelfDao = lazy { NovelShelfDao_Impl(this) }
    private val historyDao = lazy { NovelHistoryDao_Impl(this) }
    private val novelDao = lazy { NovelDao_Impl(this) }

    /**
     * The open delegate is built with schema version 1, and IDENTITY is passed as both of its
     * identity hashes.
     */
    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY, IDENTITY) {
        override fun createAllTables(connection: SQLiteConnection) {
            connection.execSQL(
                "CREATE TABLE IF NOT EXISTS `sources` (`sourceUrl` TEXT NOT NULL, `name` TEXT NOT NULL, `jsonText` TEXT NOT NULL, " +
                    "`builtin` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`sourceUrl`))"
            )
            // Shelf and history are created from one template, so their columns always match what
            // BookRow reads.
            connection.execSQL(bookTable("shelf"))
            connection.execSQL(bookTable("history"))
        }

        // Room calls this for destructive migration before createAllTables rebuilds the schema.
        override fun dropAllTables(connection: SQLiteConnection) {
            connection.execSQL("DROP TABLE IF EXISTS `sources`")
            connection.execSQL("DROP TABLE IF EXISTS `shelf`")
            connection.execSQL("DROP TABLE IF EXISTS `history`")
        }

        override fun onCreate(connection: SQLiteConnection) {}

        // Initialises invalidation tracking on the open connection. The createFlow queries in the
        // DAOs depend on it to re-emit after writes.
        override fun onOpen(connection: SQLiteConnection) {
            internalInitInvalidationTracker(connection)
        }

        override fun onPreMigrate(connection: SQLiteConnection) {}

        override fun onPostMigrate(connection: SQLiteConnection) {}

        // Reports the schema as valid without inspecting the tables.
        override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)
    }

    /**
     * Lists the three tables whose writes trigger invalidation for observed queries.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, mutableMapOf(), mutableMapOf(), "sources", "shelf", "history")

    /**
     * Empties all three tables; the false argument passed to performClear is its foreign-key flag.
     */
    override fun clearAllTables() {
        performClear(false, "sources", "shelf", "history")
    }

    /**
     * None of the DAOs needs type converters; each one stores plain strings, numbers and booleans.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = mapOf(
        NovelSourceDao::class to emptyList(),
        NovelShelfDao::class to emptyList(),
        NovelHistoryDao::class to emptyList(),
        NovelDao::class to emptyList(),
    )

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        emptyList()

    override fun sourceDao(): NovelSourceDao = sourceDao.value
    override fun shelfDao(): NovelShelfDao = shelfDao.value
    override fun historyDao(): NovelHistoryDao = historyDao.value
    override fun novelDao(): NovelDao = novelDao.value

    private companion object {
        const val IDENTITY = "7c1e4b0a9d2f4e6b8a3c5d7e9f1a2b3c"

        /**
         * The composite primary key on bookUrl and origin lets INSERT OR REPLACE keep one row per
         * book per source.
         */
        fun bookTable(name: String) =
            "CREATE TABLE IF NOT EXISTS `$name` (`bookUrl` TEXT NOT NULL, `origin` TEXT NOT NULL, `originName` TEXT NOT NULL, " +
                "`name` TEXT NOT NULL, `author` TEXT NOT NULL, `intro` TEXT NOT NULL, `tocUrl` TEXT NOT NULL, " +
                "`chapterIndex` INTEGER NOT NULL, `chapterTitle` TEXT NOT NULL, `scrollOffset` REAL NOT NULL, " +
                "`updatedAt` INTEGER NOT NULL, PRIMARY KEY(`bookUrl`, `origin`))"
    }
}
