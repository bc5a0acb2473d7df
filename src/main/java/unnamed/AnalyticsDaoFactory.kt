package unnamed

import com.renviro.app.analytics.AnalyticsDatabase_Impl

/** Creates the event DAO of [AnalyticsDatabase_Impl] on the first read of its holder. */
class AnalyticsDaoFactory(private val database: AnalyticsDatabase_Impl, private val kind: Int) : () -> Any {
    override fun invoke(): Any = AnalyticsDao_Impl(database)
}
