package com.renviro.app.analytics

import kotlin.reflect.KClass
import unnamed.AnalyticsDao
import unnamed.AnalyticsDaoFactory
import unnamed.DatabaseOpenDelegate
import unnamed.ExclusiveSection
import unnamed.LazyValue
import unnamed.OpenHelper

class AnalyticsDatabase_Impl : AnalyticsDatabase() {
    /**
     * Held as a LazyValue field; analyticsEventDao() reads its value on each call.
     */
    @JvmField
    val eventDaoHolder = LazyValue(AnalyticsDaoFactory(this, 1))

    override fun createOpenHelper(): OpenHelper {
        return DatabaseOpenDelegate(this)
    }

    override fun createInvalidationTracker(): ExclusiveSection {
        // Only the analytics_events table is named here; a new table would need adding to this
        // list.
        return ExclusiveSection(
            this,
            linkedMapOf<Any?, Any?>(),
            linkedMapOf<Any?, Any?>(),
            "analytics_events",
        )
    }

    override fun getRequiredTypeConverters(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
        return linkedMapOf<KClass<*>, List<KClass<*>>>().apply {
            put(AnalyticsDao::class, emptyList())
        }
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<Any?>> {
        return linkedSetOf()
    }

    override fun createAutoMigrations(autoMigrationSpecsMap: LinkedHashMap<KClass<*>, MutableList<KClass<*>>>): List<Any?> {
        // Empty list: this database declares no auto migrations.
        return ArrayList()
    }

    override fun analyticsEventDao(): AnalyticsDao {
        // Unchecked cast: a value of another type throws ClassCastException here.
        return eventDaoHolder.value as AnalyticsDao
    }
}
