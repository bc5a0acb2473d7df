/*
 * Runs one database or state operation chosen by the operation code, and each one uses the single
 * long argument as a bound parameter or value. Codes 0 to 11 each have their own branch, and any
 * other code runs the work-spec query. Every branch except 6 takes a SQLiteConnection and prepares
 * one SQL statement. It binds the argument, then either maps the result rows into entity objects
 * or steps a delete. A finally block closes the statement on both normal return and exception.
 * Reads return a list, one entity, or null when no row matches. Deletes return Unit, and the
 * ledger prune returns the number of rows it changed. Branch 6 instead takes a
 * MusicPlaybackController and returns a copy with a new position.
 */
package unnamed;

import androidx.work.impl.model.WorkSpec;

import com.renviro.app.analytics.AnalyticsEventEntity;
import com.renviro.app.data.ChatGptConversationEntity;
import com.renviro.app.data.music.MusicPlaylistEntity;
import com.renviro.app.data.music.MusicPlaylistItemEntity;
import com.renviro.app.download.DownloadEntity;
import com.renviro.app.ui.music.MusicPlaybackService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class DaoQueryTask implements SuspendFunction1 {
    /**
     * The only input to every branch: a time cutoff (0, 11, default), a row id (1 to 5, 8, 10), a
     * playlist id (7, 9) or a playback position (6).
     */
    public final long argument;
    /**
     * Selects the switch branch in invoke; values outside 0 to 11 fall through to the default
     * work-spec query rather than failing.
     */
    public final int operation;

    public DaoQueryTask(long argument, int operation) {
        this.operation = operation;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object obj) {
        // Declared at method scope but assigned and returned only by the default branch.
        ArrayList workSpecs;
        // Returned by the delete branches 1, 3, 5, 9 and 10, which produce no data.
        Unit unit = Unit.INSTANCE;
        long argument = this.argument;
        switch (this.operation) {
            case 0: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                // getClass() serves only as a null check, so a null connection throws
                // NullPointerException before any statement is prepared; each database branch
                // repeats it.
                connection.getClass();
                // Selects analytics events due for another attempt: those whose next_attempt_at is
                // at or before the argument, highest priority first and ties broken by ascending
                // id.
                SQLiteStatement statement = connection.prepare("\n        SELECT * FROM analytics_events\n        WHERE next_attempt_at <= ?\n        ORDER BY priority DESC, id ASC\n        LIMIT ?\n        ");
                try {
                    statement.bindLong(1, argument);
                    // Caps each batch at 50 rows; with 120 due events, one call returns the 50
                    // highest-priority ones and later calls see the rest.
                    statement.bindLong(2, 50L);
                    // Column indexes are resolved by name once, before stepping, so the row loop
                    // does not depend on the order in which SELECT * returns columns.
                    int idIndex = StatementColumns.getColumnIndex(statement, "id");
                    int eventIdIndex = StatementColumns.getColumnIndex(statement, "event_id");
                    int eventNameIndex = StatementColumns.getColumnIndex(statement, "event_name");
                    int eventTimeUtcIndex = StatementColumns.getColumnIndex(statement, "event_time_utc");
                    int sessionIdIndex = StatementColumns.getColumnIndex(statement, "session_id");
                    int eventSourceIndex = StatementColumns.getColumnIndex(statement, "event_source");
                    int schemaVersionIndex = StatementColumns.getColumnIndex(statement, "schema_version");
                    int propertiesJsonIndex = StatementColumns.getColumnIndex(statement, "properties_json");
                    int attemptCountIndex = StatementColumns.getColumnIndex(statement, "attempt_count");
                    int nextAttemptAtIndex = StatementColumns.getColumnIndex(statement, "next_attempt_at");
                    int createdAtIndex = StatementColumns.getColumnIndex(statement, "created_at");
                    int priorityIndex = StatementColumns.getColumnIndex(statement, "priority");
                    int installationIdIndex = StatementColumns.getColumnIndex(statement, "analytics_installation_id");
                    int appVersionNameIndex = StatementColumns.getColumnIndex(statement, "app_version_name");
                    int appVersionCodeIndex = StatementColumns.getColumnIndex(statement, "app_version_code");
                    int installVersionNameIndex = StatementColumns.getColumnIndex(statement, "install_version_name");
                    int installVersionCodeIndex = StatementColumns.getColumnIndex(statement, "install_version_code");
                    int previousVersionNameIndex = StatementColumns.getColumnIndex(statement, "previous_version_name");
                    int previousVersionCodeIndex = StatementColumns.getColumnIndex(statement, "previous_version_code");
                    int installOriginIndex = StatementColumns.getColumnIndex(statement, "install_origin");
                    int packageNameIndex = StatementColumns.getColumnIndex(statement, "package_name");
                    int appChannelIndex = StatementColumns.getColumnIndex(statement, "app_channel");
                    int languageTagIndex = StatementColumns.getColumnIndex(statement, "language_tag");
                    int timezoneOffsetMinutesIndex = StatementColumns.getColumnIndex(statement, "timezone_offset_minutes");
                    int androidSdkIndex = StatementColumns.getColumnIndex(statement, "android_sdk");
                    // Every row that steps is mapped; the list keeps the query's priority and id
                    // ordering.
                    ArrayList events = new ArrayList();
                    while (statement.step()) {
                        long id = statement.getLong(idIndex);
                        String eventId = statement.getText(eventIdIndex);
                        String eventName = statement.getText(eventNameIndex);
                        String eventTimeUtc = statement.getText(eventTimeUtcIndex);
                        // Only session_id, previous_version_name and previous_version_code are
                        // checked with isNull here; all other columns are read directly.
                        String sessionId = statement.isNull(sessionIdIndex) ? null : statement.getText(sessionIdIndex);
                        String eventSource = statement.getText(eventSourceIndex);
                        // Integer fields are read as long and narrowed with an int cast, which
                        // keeps only the low 32 bits of any larger stored value.
                        int schemaVersion = (int) statement.getLong(schemaVersionIndex);
                        String propertiesJson = statement.getText(propertiesJsonIndex);
                        int attemptCount = (int) statement.getLong(attemptCountIndex);
                        long nextAttemptAt = statement.getLong(nextAttemptAtIndex);
                        long createdAt = statement.getLong(createdAtIndex);
                        int priority = (int) statement.getLong(priorityIndex);
                        String installationId = statement.getText(installationIdIndex);
                        String appVersionName = statement.getText(appVersionNameIndex);
                        int appVersionCode = (int) statement.getLong(appVersionCodeIndex);
                        String installVersionName = statement.getText(installVersionNameIndex);
                        int installVersionCode = (int) statement.getLong(installVersionCodeIndex);
                        String previousVersionName = statement.isNull(previousVersionNameIndex) ? null : statement.getText(previousVersionNameIndex);
                        // Boxed, so a missing previous version code becomes null rather than zero.
                        Integer previousVersionCode = statement.isNull(previousVersionCodeIndex) ? null : Integer.valueOf((int) statement.getLong(previousVersionCodeIndex));
                        String installOrigin = statement.getText(installOriginIndex);
                        String packageName = statement.getText(packageNameIndex);
                        String appChannel = statement.getText(appChannelIndex);
                        String languageTag = statement.getText(languageTagIndex);
                        int timezoneOffsetMinutes = (int) statement.getLong(timezoneOffsetMinutesIndex);
                        int androidSdk = (int) statement.getLong(androidSdkIndex);
                        events.add(new AnalyticsEventEntity(id, eventId, eventName, eventTimeUtc, sessionId, eventSource, schemaVersion, propertiesJson, attemptCount, nextAttemptAt, createdAt, priority, installationId, appVersionName, appVersionCode, installVersionName, installVersionCode, previousVersionName, previousVersionCode, installOrigin, packageName, appChannel, languageTag, timezoneOffsetMinutes, androidSdk));
                    }
                    // An empty list, not null, when no event is due.
                    return events;
                } finally {
                    statement.close();
                }
            }
            case 1: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                // Deletes the conversation row whose id equals the argument; an id that matches
                // nothing deletes no rows and still returns Unit.
                SQLiteStatement statement = connection.prepare("DELETE FROM chatgpt_conversations WHERE id = ?");
                try {
                    statement.bindLong(1, argument);
                    // A single step executes the delete, and its boolean result is not needed.
                    statement.step();
                    return unit;
                } finally {
                    statement.close();
                }
            }
            case 2: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                // Looks up one conversation by id; only the first row is read, so the id is
                // treated as unique.
                SQLiteStatement statement = connection.prepare("SELECT * FROM chatgpt_conversations WHERE id = ?");
                try {
                    statement.bindLong(1, argument);
                    int idIndex = StatementColumns.getColumnIndex(statement, "id");
                    int titleIndex = StatementColumns.getColumnIndex(statement, "title");
                    int previewIndex = StatementColumns.getColumnIndex(statement, "preview");
                    int messagesJsonIndex = StatementColumns.getColumnIndex(statement, "messagesJson");
                    int createdAtIndex = StatementColumns.getColumnIndex(statement, "createdAt");
                    int updatedAtIndex = StatementColumns.getColumnIndex(statement, "updatedAt");
                    int agentSlugIndex = StatementColumns.getColumnIndex(statement, "agentSlug");
                    ChatGptConversationEntity conversation;
                    // step returning false means no row matched, which becomes a null result.
                    if (statement.step()) {
                        long id = statement.getLong(idIndex);
                        String title = statement.getText(titleIndex);
                        String preview = statement.getText(previewIndex);
                        String messagesJson = statement.getText(messagesJsonIndex);
                        long createdAt = statement.getLong(createdAtIndex);
                        long updatedAt = statement.getLong(updatedAtIndex);
                        String agentSlug = statement.getText(agentSlugIndex);
                        // The constructor takes the two timestamps before the text fields, in a
                        // different order from the column reads above.
                        conversation = new ChatGptConversationEntity(id, createdAt, updatedAt, title, preview, messagesJson, agentSlug);
                    } else {
                        conversation = null;
                    }
                    return conversation;
                } finally {
                    statement.close();
                }
            }
            case 3: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                // Deletes one download row by id; nothing here removes localPath or contentUri
                // files, only the row.
                SQLiteStatement statement = connection.prepare("DELETE FROM downloads WHERE id = ?");
                try {
                    statement.bindLong(1, argument);
                    statement.step();
                    return unit;
                } finally {
                    statement.close();
                }
            }
            case 4: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                // LIMIT 1 makes the single step below read at most one download.
                SQLiteStatement statement = connection.prepare("SELECT * FROM downloads WHERE id = ? LIMIT 1");
                try {
                    statement.bindLong(1, argument);
                    int idIndex = StatementColumns.getColumnIndex(statement, "id");
                    int urlIndex = StatementColumns.getColumnIndex(statement, "url");
                    int fileNameIndex = StatementColumns.getColumnIndex(statement, "fileName");
                    int mimeTypeIndex = StatementColumns.getColumnIndex(statement, "mimeType");
                    int localPathIndex = StatementColumns.getColumnIndex(statement, "localPath");
                    int statusIndex = StatementColumns.getColumnIndex(statement, "status");
                    int bytesDownloadedIndex = StatementColumns.getColumnIndex(statement, "bytesDownloaded");
                    int totalBytesIndex = StatementColumns.getColumnIndex(statement, "totalBytes");
                    int errorMessageIndex = StatementColumns.getColumnIndex(statement, "errorMessage");
                    int refererIndex = StatementColumns.getColumnIndex(statement, "referer");
                    int userAgentIndex = StatementColumns.getColumnIndex(statement, "userAgent");
                    int createdAtIndex = StatementColumns.getColumnIndex(statement, "createdAt");
                    int finishedAtIndex = StatementColumns.getColumnIndex(statement, "finishedAt");
                    int etagIndex = StatementColumns.getColumnIndex(statement, "etag");
                    int acceptRangesIndex = StatementColumns.getColumnIndex(statement, "acceptRanges");
                    int contentUriIndex = StatementColumns.getColumnIndex(statement, "contentUri");
                    DownloadEntity download;
                    if (statement.step()) {
                        long id = statement.getLong(idIndex);
                        String url = statement.getText(urlIndex);
                        String fileName = statement.getText(fileNameIndex);
                        // mimeType, localPath, errorMessage, referer, userAgent, etag and
                        // contentUri may all be stored as NULL and map to Java null.
                        String mimeType = statement.isNull(mimeTypeIndex) ? null : statement.getText(mimeTypeIndex);
                        String localPath = statement.isNull(localPathIndex) ? null : statement.getText(localPathIndex);
                        String status = statement.getText(statusIndex);
                        long bytesDownloaded = statement.getLong(bytesDownloadedIndex);
                        long totalBytes = statement.getLong(totalBytesIndex);
                        String errorMessage = statement.isNull(errorMessageIndex) ? null : statement.getText(errorMessageIndex);
                        String referer = statement.isNull(refererIndex) ? null : statement.getText(refererIndex);
                        String userAgent = statement.isNull(userAgentIndex) ? null : statement.getText(userAgentIndex);
                        long createdAt = statement.getLong(createdAtIndex);
                        // Kept as a boxed Long so an unfinished download reads as null, which is
                        // distinct from a zero timestamp.
                        Long finishedAt = statement.isNull(finishedAtIndex) ? null : Long.valueOf(statement.getLong(finishedAtIndex));
                        String etag = statement.isNull(etagIndex) ? null : statement.getText(etagIndex);
                        // Stored as an integer flag; any nonzero value reads as true, so 1 and -1
                        // both mean ranges are accepted.
                        boolean acceptRanges = ((int) statement.getLong(acceptRangesIndex)) != 0;
                        String contentUri = statement.isNull(contentUriIndex) ? null : statement.getText(contentUriIndex);
                        download = new DownloadEntity(id, url, fileName, mimeType, localPath, status, bytesDownloaded, totalBytes, errorMessage, referer, userAgent, createdAt, finishedAt, etag, acceptRanges, contentUri);
                    } else {
                        download = null;
                    }
                    return download;
                } finally {
                    statement.close();
                }
            }
            case 5: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                // Deletes one history row by id, with the same Unit result whether or not a row
                // existed.
                SQLiteStatement statement = connection.prepare("DELETE FROM history WHERE id = ?");
                try {
                    statement.bindLong(1, argument);
                    statement.step();
                    return unit;
                } finally {
                    statement.close();
                }
            }
            case 6: {
                // This branch does not touch the database: obj is a playback controller, and the
                // result is a modified copy of it.
                MusicPlaybackController controller = (MusicPlaybackController) obj;
                Set retryableHttpCodes = MusicPlaybackService.retryableHttpCodes;
                controller.getClass();
                // Negative positions are clamped to the start
                if (argument < 0) {
                    argument = 0;
                }
                // The clamped argument is passed to copy as the new position; the other arguments
                // and the final integer are consumed by copy itself.
                return MusicPlaybackController.copy(controller, null, null, false, argument, 0L, false, false, null, null, 1007);
            }
            case 7: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                // Lists a playlist's items in ascending sortOrder, so callers get them in the
                // stored order rather than insertion order.
                SQLiteStatement statement = connection.prepare("SELECT * FROM playlist_item WHERE playlistId = ? ORDER BY sortOrder ASC");
                try {
                    statement.bindLong(1, argument);
                    int playlistIdIndex = StatementColumns.getColumnIndex(statement, "playlistId");
                    int trackKeyIndex = StatementColumns.getColumnIndex(statement, "trackKey");
                    int sourceIndex = StatementColumns.getColumnIndex(statement, "source");
                    int songmidIndex = StatementColumns.getColumnIndex(statement, "songmid");
                    int nameIndex = StatementColumns.getColumnIndex(statement, "name");
                    int singerIndex = StatementColumns.getColumnIndex(statement, "singer");
                    int payloadJsonIndex = StatementColumns.getColumnIndex(statement, "payloadJson");
                    int sortOrderIndex = StatementColumns.getColumnIndex(statement, "sortOrder");
                    int remoteTrackIdIndex = StatementColumns.getColumnIndex(statement, "remoteTrackId");
                    int itemSyncStateIndex = StatementColumns.getColumnIndex(statement, "itemSyncState");
                    ArrayList items = new ArrayList();
                    while (statement.step()) {
                        long playlistId = statement.getLong(playlistIdIndex);
                        String trackKey = statement.getText(trackKeyIndex);
                        String source = statement.getText(sourceIndex);
                        String songmid = statement.getText(songmidIndex);
                        String name = statement.getText(nameIndex);
                        String singer = statement.getText(singerIndex);
                        String payloadJson = statement.getText(payloadJsonIndex);
                        int sortOrder = (int) statement.getLong(sortOrderIndex);
                        // remoteTrackId and itemSyncState are nullable and become Java null when
                        // unset; the other text columns are read directly.
                        String remoteTrackId = statement.isNull(remoteTrackIdIndex) ? null : statement.getText(remoteTrackIdIndex);
                        String itemSyncState = statement.isNull(itemSyncStateIndex) ? null : statement.getText(itemSyncStateIndex);
                        items.add(new MusicPlaylistItemEntity(playlistId, trackKey, source, songmid, name, singer, payloadJson, sortOrder, remoteTrackId, itemSyncState));
                    }
                    // An empty list for a playlist that has no items or does not exist.
                    return items;
                } finally {
                    statement.close();
                }
            }
            case 8: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                // Fetches at most one playlist row by id.
                SQLiteStatement statement = connection.prepare("SELECT * FROM playlist WHERE id = ? LIMIT 1");
                try {
                    statement.bindLong(1, argument);
                    int idIndex = StatementColumns.getColumnIndex(statement, "id");
                    int nameIndex = StatementColumns.getColumnIndex(statement, "name");
                    int descriptionIndex = StatementColumns.getColumnIndex(statement, "description");
                    int coverPathIndex = StatementColumns.getColumnIndex(statement, "coverPath");
                    int createdAtIndex = StatementColumns.getColumnIndex(statement, "createdAt");
                    int remotePlaylistIdIndex = StatementColumns.getColumnIndex(statement, "remotePlaylistId");
                    int syncStateIndex = StatementColumns.getColumnIndex(statement, "syncState");
                    int lastSyncedAtIndex = StatementColumns.getColumnIndex(statement, "lastSyncedAt");
                    MusicPlaylistEntity playlist;
                    if (statement.step()) {
                        long id = statement.getLong(idIndex);
                        String name = statement.getText(nameIndex);
                        String description = statement.getText(descriptionIndex);
                        // coverPath, remotePlaylistId, syncState and lastSyncedAt are optional,
                        // and lastSyncedAt is boxed so that an absent value stays null.
                        String coverPath = statement.isNull(coverPathIndex) ? null : statement.getText(coverPathIndex);
                        long createdAt = statement.getLong(createdAtIndex);
                        String remotePlaylistId = statement.isNull(remotePlaylistIdIndex) ? null : statement.getText(remotePlaylistIdIndex);
                        String syncState = statement.isNull(syncStateIndex) ? null : statement.getText(syncStateIndex);
                        Long lastSyncedAt = statement.isNull(lastSyncedAtIndex) ? null : Long.valueOf(statement.getLong(lastSyncedAtIndex));
                        playlist = new MusicPlaylistEntity(id, name, description, coverPath, createdAt, remotePlaylistId, syncState, lastSyncedAt);
                    } else {
                        // A null result means no playlist has that id.
                        playlist = null;
                    }
                    return playlist;
                } finally {
                    statement.close();
                }
            }
            case 9: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                // Removes every item of one playlist in a single statement; operation 10 deletes
                // the playlist row itself, and neither branch calls the other.
                SQLiteStatement statement = connection.prepare("DELETE FROM playlist_item WHERE playlistId = ?");
                try {
                    statement.bindLong(1, argument);
                    statement.step();
                    return unit;
                } finally {
                    statement.close();
                }
            }
            case 10: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                // Deletes only the playlist row; its items in playlist_item are removed by
                // operation 9.
                SQLiteStatement statement = connection.prepare("DELETE FROM playlist WHERE id = ?");
                try {
                    statement.bindLong(1, argument);
                    statement.step();
                    return unit;
                } finally {
                    statement.close();
                }
            }
            case 11: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                // Prunes only ledger rows of the fixed type BROWSE_REWARD created strictly before
                // the argument; rows of other types and newer rewards are kept.
                SQLiteStatement statement = connection.prepare("\n        DELETE FROM traffic_reward_ledger\n        WHERE type = ? AND created_at_ms < ?\n        ");
                try {
                    statement.bindText(1, "BROWSE_REWARD");
                    statement.bindLong(2, argument);
                    statement.step();
                    // The change count is read from the connection after the delete steps and
                    // before finally closes the statement; if three old rewards matched, the
                    // result is 3.
                    return Integer.valueOf(DatabaseUtil.changes(connection));
                } finally {
                    statement.close();
                }
            }
            default: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                // Selects work specs enqueued at or after the argument whose stored state code is
                // 2, 3 or 5, newest first.
                SQLiteStatement statement = connection.prepare("SELECT * FROM workspec WHERE last_enqueue_time >= ? AND state IN (2, 3, 5) ORDER BY last_enqueue_time DESC");
                try {
                    statement.bindLong(1, argument);
                    int idIndex = StatementColumns.getColumnIndex(statement, "id");
                    int stateIndex = StatementColumns.getColumnIndex(statement, "state");
                    int workerClassNameIndex = StatementColumns.getColumnIndex(statement, "worker_class_name");
                    int inputMergerClassNameIndex = StatementColumns.getColumnIndex(statement, "input_merger_class_name");
                    int inputIndex = StatementColumns.getColumnIndex(statement, "input");
                    int outputIndex = StatementColumns.getColumnIndex(statement, "output");
                    int initialDelayIndex = StatementColumns.getColumnIndex(statement, "initial_delay");
                    int intervalDurationIndex = StatementColumns.getColumnIndex(statement, "interval_duration");
                    int flexDurationIndex = StatementColumns.getColumnIndex(statement, "flex_duration");
                    int runAttemptCountIndex = StatementColumns.getColumnIndex(statement, "run_attempt_count");
                    int backoffPolicyIndex = StatementColumns.getColumnIndex(statement, "backoff_policy");
                    int backoffDelayDurationIndex = StatementColumns.getColumnIndex(statement, "backoff_delay_duration");
                    int lastEnqueueTimeIndex = StatementColumns.getColumnIndex(statement, "last_enqueue_time");
                    int minimumRetentionDurationIndex = StatementColumns.getColumnIndex(statement, "minimum_retention_duration");
                    int scheduleRequestedAtIndex = StatementColumns.getColumnIndex(statement, "schedule_requested_at");
                    int runInForegroundIndex = StatementColumns.getColumnIndex(statement, "run_in_foreground");
                    int outOfQuotaPolicyIndex = StatementColumns.getColumnIndex(statement, "out_of_quota_policy");
                    int periodCountIndex = StatementColumns.getColumnIndex(statement, "period_count");
                    int generationIndex = StatementColumns.getColumnIndex(statement, "generation");
                    int nextScheduleTimeOverrideIndex = StatementColumns.getColumnIndex(statement, "next_schedule_time_override");
                    int nextScheduleTimeOverrideGenerationIndex = StatementColumns.getColumnIndex(statement, "next_schedule_time_override_generation");
                    int stopReasonIndex = StatementColumns.getColumnIndex(statement, "stop_reason");
                    int traceTagIndex = StatementColumns.getColumnIndex(statement, "trace_tag");
                    int backoffOnSystemInterruptionsIndex = StatementColumns.getColumnIndex(statement, "backoff_on_system_interruptions");
                    int requiredNetworkTypeIndex = StatementColumns.getColumnIndex(statement, "required_network_type");
                    int requiredNetworkRequestIndex = StatementColumns.getColumnIndex(statement, "required_network_request");
                    int requiresChargingIndex = StatementColumns.getColumnIndex(statement, "requires_charging");
                    int requiresDeviceIdleIndex = StatementColumns.getColumnIndex(statement, "requires_device_idle");
                    int requiresBatteryNotLowIndex = StatementColumns.getColumnIndex(statement, "requires_battery_not_low");
                    int requiresStorageNotLowIndex = StatementColumns.getColumnIndex(statement, "requires_storage_not_low");
                    int triggerContentUpdateDelayIndex = StatementColumns.getColumnIndex(statement, "trigger_content_update_delay");
                    int triggerMaxContentDelayIndex = StatementColumns.getColumnIndex(statement, "trigger_max_content_delay");
                    int contentUriTriggersIndex = StatementColumns.getColumnIndex(statement, "content_uri_triggers");
                    // Assigned here, so this branch returns an empty list rather than null when
                    // nothing matches.
                    workSpecs = new ArrayList();
                    while (statement.step()) {
                        String id = statement.getText(idIndex);
                        // State, backoff policy, out-of-quota policy and network type are stored
                        // as integer codes and turned back into enum values by WorkTypeConverters.
                        WorkInfo.State state = WorkTypeConverters.toWorkInfoState((int) statement.getLong(stateIndex));
                        String workerClassName = statement.getText(workerClassNameIndex);
                        String inputMergerClassName = statement.getText(inputMergerClassNameIndex);
                        byte[] inputBlob = statement.getBlob(inputIndex);
                        Data empty = Data.EMPTY;
                        // Input and output are stored as serialized blobs and decoded back into
                        // Data objects.
                        Data input = DataConverter.toData(inputBlob);
                        Data output = DataConverter.toData(statement.getBlob(outputIndex));
                        long initialDelay = statement.getLong(initialDelayIndex);
                        long intervalDuration = statement.getLong(intervalDurationIndex);
                        long flexDuration = statement.getLong(flexDurationIndex);
                        int runAttemptCount = (int) statement.getLong(runAttemptCountIndex);
                        BackoffPolicy backoffPolicy = WorkTypeConverters.toBackoffPolicy((int) statement.getLong(backoffPolicyIndex));
                        long backoffDelayDuration = statement.getLong(backoffDelayDurationIndex);
                        long lastEnqueueTime = statement.getLong(lastEnqueueTimeIndex);
                        long minimumRetentionDuration = statement.getLong(minimumRetentionDurationIndex);
                        long scheduleRequestedAt = statement.getLong(scheduleRequestedAtIndex);
                        // run_in_foreground and the four requires_ columns are integer flags in
                        // which any nonzero value means true.
                        boolean runInForeground = ((int) statement.getLong(runInForegroundIndex)) != 0;
                        OutOfQuotaPolicy outOfQuotaPolicy = WorkTypeConverters.toOutOfQuotaPolicy((int) statement.getLong(outOfQuotaPolicyIndex));
                        int periodCount = (int) statement.getLong(periodCountIndex);
                        int generation = (int) statement.getLong(generationIndex);
                        long nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideIndex);
                        int nextScheduleTimeOverrideGeneration = (int) statement.getLong(nextScheduleTimeOverrideGenerationIndex);
                        int stopReason = (int) statement.getLong(stopReasonIndex);
                        // trace_tag is nullable and becomes Java null when unset.
                        String traceTag = statement.isNull(traceTagIndex) ? null : statement.getText(traceTagIndex);
                        // backoff_on_system_interruptions has three outcomes: NULL stays null, 0
                        // becomes false and any other value becomes true.
                        Number backoffOnInterruptionsValue = statement.isNull(backoffOnSystemInterruptionsIndex) ? null : Integer.valueOf((int) statement.getLong(backoffOnSystemInterruptionsIndex));
                        Boolean backoffOnSystemInterruptions = backoffOnInterruptionsValue != null ? Boolean.valueOf(backoffOnInterruptionsValue.intValue() != 0) : null;
                        NetworkType networkType = WorkTypeConverters.toNetworkType((int) statement.getLong(requiredNetworkTypeIndex));
                        // The network request and content URI triggers are also blobs, converted
                        // back by WorkTypeConverters.
                        NetworkRequest2 networkRequest = WorkTypeConverters.toNetworkRequest(statement.getBlob(requiredNetworkRequestIndex));
                        boolean requiresCharging = ((int) statement.getLong(requiresChargingIndex)) != 0;
                        boolean requiresDeviceIdle = ((int) statement.getLong(requiresDeviceIdleIndex)) != 0;
                        boolean requiresBatteryNotLow = ((int) statement.getLong(requiresBatteryNotLowIndex)) != 0;
                        boolean requiresStorageNotLow = ((int) statement.getLong(requiresStorageNotLowIndex)) != 0;
                        long triggerContentUpdateDelay = statement.getLong(triggerContentUpdateDelayIndex);
                        long triggerMaxContentDelay = statement.getLong(triggerMaxContentDelayIndex);
                        LinkedHashSet contentUriTriggers = WorkTypeConverters.toContentUriTriggers(statement.getBlob(contentUriTriggersIndex));
                        // The constraint columns are gathered into one Constraints object so that
                        // WorkSpec receives them as a single argument.
                        Constraints constraints = new Constraints(networkRequest, networkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers);
                        workSpecs.add(new WorkSpec(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag, backoffOnSystemInterruptions));
                    }
                    return workSpecs;
                } finally {
                    statement.close();
                }
            }
        }
    }
}
