package unnamed

import com.renviro.app.analytics.AnalyticsEventEntity

/** The analytics database's `analytics_events` table: events waiting to be uploaded. */
interface AnalyticsDao {
    /** Stores [event]; an event whose event id is already stored is left as it is. */
    suspend fun insert(event: AnalyticsEventEntity)

    /** At most 50 events due at [now], highest priority first. */
    suspend fun dueEvents(now: Long): List<AnalyticsEventEntity>

    /** Deletes the events with these event ids (they were uploaded). */
    suspend fun deleteByEventIds(eventIds: List<String>)

    /** Counts one more failed attempt for these events and holds them until [nextAttemptAt]. */
    suspend fun markFailed(eventIds: List<String>, nextAttemptAt: Long)

    /** Deletes every event. */
    suspend fun clear()
}
