/*
 * Exercises MusicDatabase's favorite, history, download and playlist tables, clearing every table
 * before each test. Rows are keyed by track key, so a second write for the same key is expected to
 * replace the first one. Deleting a playlist is expected to take its items with it.
 */
package com.renviro.app.data.music

import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicDatabaseTest {
    private val db = MusicDatabase.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun clear() = runBlocking(Dispatchers.IO) { db.clearAllTables() }

    /**
     * Builds a favorite whose track key and id are both key and whose last argument is its time;
     * every other field is fixed.
     */
    private fun favorite(key: String, at: Long) =
        MusicFavoriteEntity(key, "kw", key, "Song $key", "Singer", "Album", "03:00", null, null, null, null, "{}", at)

    @Test
    fun libraryTablesKeepFavoritesHistoryAndDownloadsByTrackKey() = runBlocking {
        val favorites = db.favoriteDao()
        favorites.insert(favorite("kw_1", 1))
        favorites.insert(favorite("kw_2", 2))
        favorites.insert(favorite("kw_1", 3))
        // Three inserts leave two rows, because the second kw_1 (time 3) replaces the first one.
        assertEquals(listOf("kw_1", "kw_2"), favorites.observeAll().first().map { it.trackKey })
        favorites.delete("kw_1")
        assertFalse(favorites.exists("kw_1"))
        assertTrue(favorites.exists("kw_2"))

        db.historyDao().upsert(MusicHistoryEntity("kw_2", "kw", "2", "Song", "S", "A", null, null, null, null, null, "{}", 10))
        db.historyDao().upsert(MusicHistoryEntity("kw_2", "kw", "2", "Song", "S", "A", null, null, null, null, null, "{}", 20))
        // The two upserts of kw_2 leave one row, holding the later playedAt value of 20.
        assertEquals(listOf(20L), db.historyDao().getRecent(50).map { it.playedAt })

        val downloads = db.downloadDao()
        downloads.upsert(MusicDownloadEntity("kw_2", "kw", "2", "Song", "S", "A", null, null, null, null, null, "{}", "/x.mp3", 42, 5))
        assertEquals(42L, downloads.find("kw_2")?.byteSize)
        downloads.delete("kw_2")
        assertNull(downloads.find("kw_2"))
    }

    @Test
    fun deletingAPlaylistRemovesItsItems() = runBlocking {
        // Passing id 0 lets the database assign the id, and a positive id is expected back.
        val id = db.playlistDao().insert(MusicPlaylistEntity(0, "Mix", "", null, 1, null, null, null))
        assertTrue(id > 0)
        val items = db.playlistItemDao()
        items.insert(MusicPlaylistItemEntity(id, "kw_2", "kw", "2", "B", "S", "{}", 1, null, null))
        items.insert(MusicPlaylistItemEntity(id, "kw_1", "kw", "1", "A", "S", "{}", 0, null, null))
        // Items come back ordered by their position field, 0 then 1, even though they were
        // inserted in reverse.
        assertEquals(listOf("kw_1", "kw_2"), items.getItems(id).map { it.trackKey })
        db.playlistDao().delete(id)
        // Counting by the deleted playlist's id finds no items left.
        assertEquals(0, items.count(id))
    }
}
