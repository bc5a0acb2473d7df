/*
 * Room row in the favorite table, with one row per trackKey. It stores the track's metadata and
 * payload JSON, and addedAt is indexed so favorites can be ordered by when they were added.
 */
package com.renviro.app.data.music

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "favorite",
    indices = [Index(value = ["addedAt"])]
)
data class MusicFavoriteEntity(
    @PrimaryKey
    val trackKey: String,
    val source: String,
    val songmid: String,
    val name: String,
    val singer: String,
    val albumName: String,
    val interval: String?,
    val img: String?,
    val hash: String?,
    val strMediaMid: String?,
    val copyrightId: String?,
    val payloadJson: String,
    val addedAt: Long,
)
