/*
 * One saved bookmark: URL, title and creation time, with no separate id.
 */
package com.renviro.app.data

data class BookmarkEntity(
    val url: String,
    val title: String,
    val createdAt: Long,
)
