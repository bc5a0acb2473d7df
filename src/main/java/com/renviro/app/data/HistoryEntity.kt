/*
 * One history visit: row id, URL, page title and visit time.
 */
package com.renviro.app.data

data class HistoryEntity(
    val id: Long,
    val url: String,
    val title: String,
    val visitedAt: Long,
)
