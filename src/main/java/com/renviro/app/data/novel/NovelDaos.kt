/*
 * Declares the data access contracts for three stores: novel sources keyed by sourceUrl, and shelf
 * and history books keyed by bookUrl plus origin. The shelf and history contracts mirror each
 * other, and NovelDao adds one find-or-create call for a history row.
 */
package com.renviro.app.data.novel

import kotlinx.coroutines.flow.Flow

interface NovelSourceDao {
    suspend fun getEnabled(): List<NovelSourceEntity>
    suspend fun getAll(): List<NovelSourceEntity>
    fun observeAll(): Flow<List<NovelSourceEntity>>
    suspend fun upsert(entity: NovelSourceEntity)
    suspend fun delete(sourceUrl: String)
}

interface NovelShelfDao {
    suspend fun getAll(): List<NovelShelfEntity>
    fun observeAll(): Flow<List<NovelShelfEntity>>
    suspend fun find(bookUrl: String, origin: String): NovelShelfEntity?
    suspend fun upsert(entity: NovelShelfEntity)
    suspend fun delete(bookUrl: String, origin: String)
    /**
     * Rewrites only the reading position and timestamp of an existing row; when no row matches,
     * the implementation inserts nothing.
     */
    suspend fun updateProgress(bookUrl: String, origin: String, chapterIndex: Int, chapterTitle: String, scrollOffset: Float, updatedAt: Long)
}

interface NovelHistoryDao {
    /**
     * The implementation returns the newest-updated rows first, at most limit of them.
     */
    suspend fun getRecent(limit: Int): List<NovelHistoryEntity>
    suspend fun delete(bookUrl: String, origin: String)
    suspend fun find(bookUrl: String, origin: String): NovelHistoryEntity?
    suspend fun upsert(entity: NovelHistoryEntity)
    suspend fun updateProgress(bookUrl: String, origin: String, chapterIndex: Int, chapterTitle: String, scrollOffset: Float, updatedAt: Long)
}

interface NovelDao {
    /** The history row of the book, inserted blank first when there is none. */
    suspend fun getOrInsertBook(bookUrl: String, origin: String): NovelHistoryEntity
}
