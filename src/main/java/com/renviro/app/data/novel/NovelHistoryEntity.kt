package com.renviro.app.data.novel

import androidx.room.Entity

/** A book read lately, with where the reader stopped; same columns as the shelf. */
@Entity(tableName = "history", primaryKeys = ["bookUrl", "origin"])
data class NovelHistoryEntity(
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
) {
    fun toShelfEntity(): NovelShelfEntity =
        NovelShelfEntity(bookUrl, origin, originName, name, author, intro, tocUrl, chapterIndex, chapterTitle, scrollOffset, updatedAt)
}
