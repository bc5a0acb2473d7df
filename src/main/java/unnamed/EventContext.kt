/*
 * Builds the shared fields of each analytics event, formats event times and pairs two versions as
 * a change. EventContexts.build combines the installation record with the version and channel
 * written into the code and the device's locale, time zone and SDK, all read at the time of the
 * call. The page URL and title stay null unless a caller fills them in.
 */
package unnamed

import android.content.Context
import android.os.Build
import java.util.Locale
import java.util.TimeZone

/** What every analytics event carries besides its own parameters. */
data class EventContext(
    val installationId: String,
    val sessionId: String?,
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
    val pageUrl: String? = null,
    val pageTitle: String? = null,
)

/**
 * Keeps no state, so each call reads the locale, the zone and the clock again.
 */
object EventContexts {
    /** The context of an event of [installation] in session [sessionId], now, on this device. */
    fun build(context: Context, installation: Installation, sessionId: String?): EventContext {
        // The running version is written here as a literal, not read from the package.
        val current = AppVersion("1.4.1", 46)
        // The offset is taken at the current instant, so it includes daylight saving: +5:30 gives
        // 19,800,000 ms / 60,000 = 330 minutes.
        return EventContext(
            installationId = installation.installationId,
            sessionId = sessionId,
            appVersionName = current.name,
            appVersionCode = current.versionCode,
            installVersionName = installation.installVersion.name,
            installVersionCode = installation.installVersion.versionCode,
            previousVersionName = installation.previousVersion?.name,
            previousVersionCode = installation.previousVersion?.versionCode,
            installOrigin = installation.origin,
            packageName = context.packageName,
            appChannel = "www",
            languageTag = Locale.getDefault().toLanguageTag(),
            timezoneOffsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000,
            androidSdk = Build.VERSION.SDK_INT,
        )
    }
}

/** Formats event times as UTC ISO-8601 with milliseconds. */
object TimestampFormatter {
    /**
     * The zone is forced to UTC, so the literal Z holds; milliseconds pad to three digits, so 5 ms
     * prints as .005.
     */
    fun format(millis: Long): String = java.time.format.DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
        .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.ofEpochMilli(millis))
}

/** A change of the app's version between two starts. */
data class VersionChange(val from: AppVersion, val to: AppVersion)
