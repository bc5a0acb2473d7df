package com.renviro.app.data.music

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "playlist",
    indices = [Index(value = ["name"])]
)
/**
 * With autoGenerate, inserting an id of 0 lets SQLite assign a new one. name is indexed but not
 * unique, so two playlists may share a name.
 */
data class MusicPlaylistEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val name: String,
    val description: String,
    val coverPath: String?,
    val createdAt: Long,
    val remotePlaylistId: String?,
    val syncState: String?,
    val lastSyncedAt: Long?,
)
