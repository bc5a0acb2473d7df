package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renviro.app.analytics.AnalyticsEventEntity

/** Room-style implementation of [AnalyticsDao] over the `analytics_events` table. */
class AnalyticsDao_Impl(
    @JvmField val db: RoomDatabase,
) : AnalyticsDao {
    @JvmField val insertAdapter: EntityInsertAdapter<AnalyticsEventEntity> = object : EntityInsertAdapter<AnalyticsEventEntity>() {
        override fun createQuery(): String =
            "INSERT OR IGNORE INTO `analytics_events` (`event_id`,`event_name`,`event_time_utc`,`session_id`," +
                "`event_source`,`schema_version`,`properties_json`,`attempt_count`,`next_attempt_at`,`created_at`," +
                "`priority`,`analytics_installation_id`,`app_version_name`,`app_version_code`,`install_version_name`," +
                "`install_version_code`,`previous_version_name`,`previous_version_code`,`install_origin`," +
                "`package_name`,`app_channel`,`language_tag`,`timezone_offset_minutes`,`android_sdk`) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: AnalyticsEventEntity) {
            statement.bindText(1, entity.eventId)
            statement.bindText(2, entity.eventName)
            statement.bindText(3, entity.eventTimeUtc)
            entity.sessionId?.let { statement.bindText(4, it) } ?: statement.bindNull(4)
            statement.bindText(5, entity.eventSource)
            statement.bindLong(6, entity.schemaVersion.toLong())
            statement.bindText(7, entity.propertiesJson)
            statement.bindLong(8, entity.attemptCount.toLong())
            statement.bindLong(9, entity.nextAttemptAt)
            statement.bindLong(10, entity.createdAt)
            statement.bindLong(11, entity.priority.toLong())
            statement.bindText(12, entity.analyticsInstallationId)
            statement.bindText(13, entity.appVersionName)
            statement.bindLong(14, entity.appVersionCode.toLong())
            statement.bindText(15, entity.installVersionName)
            statement.bindLong(16, entity.installVersionCode.toLong())
            entity.previousVersionName?.let { statement.bindText(17, it) } ?: statement.bindNull(17)
            entity.previousVersionCode?.let { statement.bindLong(18, it.toLong()) } ?: statement.bindNull(18)
            statement.bindText(19, entity.installOrigin)
            statement.bindText(20, entity.packageName)
            statement.bindText(21, entity.appChannel)
            statement.bindText(22, entity.languageTag)
            statement.bindLong(23, entity.timezoneOffsetMinutes.toLong())
            statement.bindLong(24, entity.androidSdk.toLong())
        }
    }

    override suspend fun insert(event: AnalyticsEventEntity) = performSuspending(db, false, true) { connection ->
        insertAdapter.insert(connection, event)
    }

    // The same query as DaoQueryTask's operation 0, which stays out of the build with its WorkManager case.
    override suspend fun dueEvents(now: Long): List<AnalyticsEventEntity> = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare(
            "SELECT * FROM analytics_events WHERE next_attempt_at <= ? ORDER BY priority DESC, id ASC LIMIT ?"
        )
        try {
            statement.bindLong(1, now)
            statement.bindLong(2, 50L)
            val events = ArrayList<AnalyticsEventEntity>()
            while (statement.step()) events.add(read(statement))
            events
        } finally {
            statement.close()
        }
    }

    private fun read(statement: SQLiteStatement): AnalyticsEventEntity {
        fun column(name: String) = getColumnIndexOrThrow(statement, name)
        fun text(name: String) = statement.getText(column(name))
        fun int(name: String) = statement.getLong(column(name)).toInt()
        fun textOrNull(name: String) = column(name).let { if (statement.isNull(it)) null else statement.getText(it) }
        return AnalyticsEventEntity(
            statement.getLong(column("id")), text("event_id"), text("event_name"), text("event_time_utc"),
            textOrNull("session_id"), text("event_source"), int("schema_version"), text("properties_json"),
            int("attempt_count"), statement.getLong(column("next_attempt_at")), statement.getLong(column("created_at")),
            int("priority"), text("analytics_installation_id"), text("app_version_name"), int("app_version_code"),
            text("install_version_name"), int("install_version_code"), textOrNull("previous_version_name"),
            column("previous_version_code").let { if (statement.isNull(it)) null else statement.getLong(it).toInt() },
            text("install_origin"), text("package_name"), text("app_channel"), text("language_tag"),
            int("timezone_offset_minutes"), int("android_sdk"),
        )
    }

    override suspend fun deleteByEventIds(eventIds: List<String>) = performSuspending(db, false, true) { connection ->
        for (eventId in eventIds) {
            val statement = connection.prepare("DELETE FROM analytics_events WHERE event_id = ?")
            try {
                statement.bindText(1, eventId)
                statement.step()
            } finally {
                statement.close()
            }
        }
    }

    override suspend fun markFailed(eventIds: List<String>, nextAttemptAt: Long) = performSuspending(db, false, true) { connection ->
        for (eventId in eventIds) {
            val statement = connection.prepare(
                "UPDATE analytics_events SET attempt_count = attempt_count + 1, next_attempt_at = ? WHERE event_id = ?"
            )
            try {
                statement.bindLong(1, nextAttemptAt)
                statement.bindText(2, eventId)
                statement.step()
            } finally {
                statement.close()
            }
        }
    }

    override suspend fun clear() = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM analytics_events")
        try {
            statement.step()
            Unit
        } finally {
            statement.close()
        }
    }
}
