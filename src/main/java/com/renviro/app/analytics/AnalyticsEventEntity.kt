/*
 * Holds one queued analytics event: its ids, name, UTC time and JSON properties, and the attempt
 * count, next attempt time, creation time and priority. It also keeps a snapshot of the app,
 * install, locale and device details. The session and previous-version fields may be null.
 */
package com.renviro.app.analytics

data class AnalyticsEventEntity(
    val id: Long,
    val eventId: String,
    val eventName: String,
    val eventTimeUtc: String,
    val sessionId: String?,
    val eventSource: String,
    val schemaVersion: Int,
    val propertiesJson: String,
    val attemptCount: Int,
    val nextAttemptAt: Long,
    val createdAt: Long,
    val priority: Int,
    val analyticsInstallationId: String,
    val appVersionName: String,
    val appVersionCode: Int,
    val installVersionName: String,
    val installVersionCode: Int,
    val previousVersionName: String?,
    val previousVersionCode: Int?,
    val installOrigin: String,
    val packageName: String,
    val appChannel: String,
    val languageTag: String,
    val timezoneOffsetMinutes: Int,
    val androidSdk: Int,
)
