package com.renviro.app.analytics

import unnamed.AnalyticsDao
import unnamed.Request
import unnamed.SiteRepository

abstract class AnalyticsDatabase : Request() {
    abstract fun analyticsEventDao(): AnalyticsDao

    companion object {
        @Volatile
        @JvmField
        var instance: AnalyticsDatabase? = null

        @JvmField
        val lock = SiteRepository()
    }
}
