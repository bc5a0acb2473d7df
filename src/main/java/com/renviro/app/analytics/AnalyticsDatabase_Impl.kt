/*
 * Supplies Room with the concrete analytics database: the open delegate, an invalidation tracker
 * over the single table analytics_events, and the DAO, which is built on first request and then
 * reused. The type converter map lists the DAO with no converters. The auto-migration specs and
 * auto-migrations are both empty.
 */
package com.renviro.app.analytics

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass
import unnamed.AnalyticsDao
import unnamed.AnalyticsDaoFactory
import unnamed.AnalyticsOpenDelegate

class AnalyticsDatabase_Impl : AnalyticsDatabase() {
    /**
     * lazy with no mode argument is synchronized, so concurrent first calls to analyticsEventDao
     * share one DAO produced by AnalyticsDaoFactory.
     */
    @JvmField
    val eventDaoHolder = lazy(AnalyticsDaoFactory(this, 1))

    override fun createOpenDelegate(): RoomOpenDelegate {
        return AnalyticsOpenDelegate(this)
    }

    internal fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

    override fun clearAllTables() {
        // The false flag tells Room that no foreign keys need handling while the table is emptied.
        performClear(false, "analytics_events")
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        return InvalidationTracker(
            this,
            linkedMapOf<String, String>(),
            linkedMapOf<String, Set<String>>(),
            "analytics_events",
        )
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        return linkedMapOf<KClass<*>, List<KClass<*>>>().apply {
            put(AnalyticsDao::class, emptyList())
        }
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        return linkedSetOf()
    }

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList()
    }

    override fun analyticsEventDao(): AnalyticsDao {
        // Reads the shared lazy holder, so every call returns the same DAO instance.
        return eventDaoHolder.value as AnalyticsDao
    }
}
