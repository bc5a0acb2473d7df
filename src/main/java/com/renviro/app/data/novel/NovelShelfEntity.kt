package com.renviro.app.data.novel

import androidx.room.Entity

/** A book on the shelf, with where the reader stopped (chapter and scroll offset 0..1). */
@Entity(tableName = "shelf", primaryKeys = ["bookUrl", "origin"])
data class NovelShelfEntity(
    val bookUrl: String,
    val origin: String,
    val originName: String,
    val name: String,
    val author: String,
    val intro: String,
    val tocUrl: String,
    val chapterIndex: Int,
    val chapterTitle: String,
    val scrollOffset: Float,
    val updatedAt: Long,
)
