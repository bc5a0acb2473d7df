package com.renviro.app.data.novel

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A book source the user imported (or a built-in one stored), its definition as JSON. */
@Entity(tableName = "sources")
data class NovelSourceEntity(
    @PrimaryKey val sourceUrl: String,
    val name: String,
    val jsonText: String,
    val builtin: Boolean,
    val enabled: Boolean,
    val updatedAt: Long,
)
