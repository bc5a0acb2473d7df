/*
 * Declares the app's main Room database on "browser.db". It exposes DAOs for history, bookmarks,
 * downloads, tabs, saved chat conversations and settings, and a single process-wide instance built
 * from the application context.
 */
package com.renviro.app.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import unnamed.AppSettingDao
import unnamed.BookmarkDao
import unnamed.ChatGptConversationDao
import unnamed.DownloadDao
import unnamed.HistoryDao
import unnamed.TabDao

abstract class AppDatabase : RoomDatabase() {

    abstract fun historyDao(): HistoryDao

    abstract fun bookmarkDao(): BookmarkDao

    abstract fun downloadDao(): DownloadDao

    abstract fun tabDao(): TabDao

    abstract fun chatGptConversationDao(): ChatGptConversationDao

    abstract fun settings(): AppSettingDao

    companion object {
        /**
         * Volatile, so a thread on the unlocked fast path in getInstance sees a fully built
         * database rather than a stale null.
         */
        @Volatile
        @JvmField
        var instance: AppDatabase? = null

        @JvmField
        val lock = Any()

        // Creates the shared database once, under the lock, and reuses it afterwards.
        @JvmStatic
        fun getInstance(context: Context): AppDatabase {
            // The repeated null check inside the lock lets only the first racing caller build the
            // database; later callers reuse it.
            return instance ?: synchronized(lock) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "browser.db",
                ).build().also { instance = it }
            }
        }
    }
}
