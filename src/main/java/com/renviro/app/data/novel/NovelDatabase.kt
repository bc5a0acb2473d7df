/*
 * Declares the Room database holding novel sources, shelf and history at schema version 1, and
 * exposes one process-wide instance through getInstance. A version change rebuilds the tables
 * instead of migrating them.
 */
package com.renviro.app.data.novel

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [NovelSourceEntity::class, NovelShelfEntity::class, NovelHistoryEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class NovelDatabase : RoomDatabase() {
    abstract fun sourceDao(): NovelSourceDao
    abstract fun shelfDao(): NovelShelfDao
    abstract fun historyDao(): NovelHistoryDao
    abstract fun novelDao(): NovelDao

    companion object {
        /**
         * Volatile, so a thread that skips the lock still sees an instance fully built by another
         * thread.
         */
        @Volatile
        @JvmField
        var instance: NovelDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): NovelDatabase {
            // Double-checked: the second null test inside the lock keeps two racing callers from
            // building two databases.
            return instance ?: synchronized(this) {
                // The application context avoids holding an activity. With destructive fallback,
                // missing migrations, including downgrades, drop and recreate the tables.
                instance ?: Room.databaseBuilder(context.applicationContext, NovelDatabase::class.java, "novel.db")
                    .fallbackToDestructiveMigration(true)
                    .build()
                    .also { instance = it }
            }
        }
    }
}
