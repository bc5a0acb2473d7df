/*
 * Declares the Room database for analytics events. It exposes one DAO and a single process-wide
 * instance, built lazily on the file "analytics.db" from the application context so no activity is
 * held.
 */
package com.renviro.app.analytics

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import unnamed.AnalyticsDao

abstract class AnalyticsDatabase : RoomDatabase() {
    abstract fun analyticsEventDao(): AnalyticsDao

    companion object {
        @Volatile
        @JvmField
        var instance: AnalyticsDatabase? = null

        @JvmField
        val lock = Any()

        // Opens the analytics database once, under the lock, and reuses it afterwards.
        @JvmStatic
        fun getInstance(context: Context): AnalyticsDatabase {
            // The unlocked read skips locking once the database exists. The second read inside the
            // lock stops two racing threads from each building one.
            return instance ?: synchronized(lock) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AnalyticsDatabase::class.java,
                    "analytics.db",
                ).build().also { instance = it }
            }
        }
    }
}
