/*
 * Declares the Room database over five music tables (favorite, history, playlist, playlist_item,
 * download) and hands out one shared instance per process. Callers get a DAO for each table from
 * the instance that getInstance returns.
 */
package com.renviro.app.data.music

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import unnamed.MusicDownloadDao
import unnamed.MusicFavoriteDao
import unnamed.MusicHistoryDao
import unnamed.MusicPlaylistDao
import unnamed.MusicPlaylistItemDao

@Database(
    entities = [
        MusicFavoriteEntity::class,
        MusicHistoryEntity::class,
        MusicPlaylistEntity::class,
        MusicPlaylistItemEntity::class,
        MusicDownloadEntity::class,
    ],
    version = 2,
    exportSchema = false,
)
abstract class MusicDatabase : RoomDatabase() {
    abstract fun favoriteDao(): MusicFavoriteDao
    abstract fun historyDao(): MusicHistoryDao
    abstract fun playlistDao(): MusicPlaylistDao
    abstract fun playlistItemDao(): MusicPlaylistItemDao
    abstract fun downloadDao(): MusicDownloadDao

    companion object {
        @Volatile
        private var INSTANCE: MusicDatabase? = null

        // Creates the shared database once and reuses it afterwards.
        fun getInstance(context: Context): MusicDatabase {
            // The first check skips locking once the database exists. The second check, inside the
            // lock, stops two threads that both saw null from each building a database. The
            // application context is used so that no shorter-lived context is held.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    MusicDatabase::class.java,
                    "music-library.db",
                ).build().also { INSTANCE = it }
            }
        }
    }
}
