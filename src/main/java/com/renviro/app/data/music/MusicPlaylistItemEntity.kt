/*
 * Joins tracks to playlists with its own copy of track metadata. The composite key (playlistId,
 * trackKey) allows a track only once per playlist, and deleting a playlist row cascades to its
 * items. The (playlistId, sortOrder) index serves ordered reads of one playlist, and the trackKey
 * index serves lookups across playlists.
 */
package com.renviro.app.data.music

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "playlist_item",
    primaryKeys = ["playlistId", "trackKey"],
    foreignKeys = [
        ForeignKey(
            entity = MusicPlaylistEntity::class,
            parentColumns = ["id"],
            childColumns = ["playlistId"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [Index(value = ["playlistId", "sortOrder"]), Index(value = ["trackKey"])],
)
data class MusicPlaylistItemEntity(
    val playlistId: Long,
    val trackKey: String,
    val source: String,
    val songmid: String,
    val name: String,
    val singer: String,
    val payloadJson: String,
    val sortOrder: Int,
    val remoteTrackId: String?,
    val itemSyncState: String?,
)
