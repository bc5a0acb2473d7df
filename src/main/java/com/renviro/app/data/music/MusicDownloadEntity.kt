/*
 * Room row in the download table for a downloaded track. trackKey is the primary key, so a track
 * has at most one download record, holding its metadata, payload JSON, local file path and byte
 * size. downloadedAt is indexed for time-ordered queries.
 */
package com.renviro.app.data.music

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "download",
    indices = [Index(value = ["downloadedAt"])]
)
data class MusicDownloadEntity(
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
    val localPath: String,
    val byteSize: Long,
    val downloadedAt: Long,
)
