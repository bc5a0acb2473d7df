/*
 * Checks AppDatabase's tab and settings tables on the shared instance; close() closes it and
 * clears the cached instance after each test, so the next test opens a new one.
 */
package com.renviro.app.data

import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppDatabaseTest {
    private val database = AppDatabase.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun close() {
        database.close()
        AppDatabase.instance = null
    }

    @Test
    fun savedTabsComeBackInOrderIndexAndASaveReplacesTheOldSet() = runBlocking(Dispatchers.IO) {
        val dao = database.tabDao()
        // This first set has to disappear: replaceAll is expected to drop the old rows, not merge
        // them with the new ones.
        dao.replaceAll(listOf(TabEntity("old", "https://old.test/", "Old", 0, false)))
        dao.replaceAll(
            listOf(
                TabEntity("b", "https://b.test/", "B", 2, false),
                TabEntity("a", "https://a.test/", "A", 0, true),
                TabEntity("c", "https://c.test/", "C", 1, false),
            )
        )
        val tabs = dao.getAll()
        // Rows come back sorted by the index field (0, 1, 2), not in the insertion order b, a, c.
        assertEquals(listOf("a", "c", "b"), tabs.map { it.id })
        assertEquals(TabEntity("a", "https://a.test/", "A", 0, true), tabs[0])
    }

    @Test
    fun aSettingIsReadBackAndASecondInsertReplacesIt() = runBlocking(Dispatchers.IO) {
        val settings = database.settings()
        assertNull(settings.getValue("legacy_ad_filter_migrated"))
        // The key starts absent, so the first insert creates the row.
        settings.insert(AppSetting("legacy_ad_filter_migrated", "false"))
        // A second insert with the same key replaces the value instead of failing or adding a row.
        settings.insert(AppSetting("legacy_ad_filter_migrated", "true"))
        assertEquals("true", settings.getValue("legacy_ad_filter_migrated"))
    }
}
