/*
 * Room row in the history table keyed by trackKey, so each track appears at most once however
 * often it plays. playedAt is indexed for ordering by that time.
 */
package com.renviro.app.data.music

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "history",
    indices = [Index(value = ["playedAt"])]
)
data class MusicHistoryEntity(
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
    val playedAt: Long,
)
