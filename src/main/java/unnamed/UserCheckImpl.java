/*
 * Runs one of many small operations, chosen by an integer code fixed at construction, behind
 * Kotlin's one-argument Function1 so callers pass a single Object and get an Object back. Most
 * codes treat the argument as a database connection: they prepare a fixed SQL statement, map each
 * result row into an entity or a string, and close the statement in a finally block. Other codes
 * take an already-open statement, a throwable, a key/value pair or an installation id, and some
 * just return fixed values. Three codes rebuild full work-spec rows column by column, two of them
 * through private helpers. Every exception, checked or not, leaves invoke through a generic
 * rethrow helper, so the Function1 signature needs no throws clause.
 */
package unnamed;

import androidx.room.util.SQLiteStatementUtil;
import androidx.work.impl.model.WorkSpec;

import com.renviro.app.data.TabEntity;
import com.renviro.app.data.novel.NovelSourceEntity;
import com.renviro.app.reward.TrafficRewardLedgerEntity;
import com.renviro.app.reward.TrafficRewardProfileEntity;
import com.script.ScriptBindings;
import com.script.rhino.RhinoScriptEngine;

import io.legado.app.data.entities.rule.ReviewRule;
import io.legado.app.model.webBook.WebBook;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import kotlin.jvm.functions.Function1;

/**
 * Implements Function1 with raw types, so both info and the result are plain Objects and each
 * branch casts info to what it needs. One class serves many call sites by varying queryId alone.
 */
public final class UserCheckImpl implements Function1 {

    /**
     * Selects the branch in invoke. It is final and set once, so an instance always runs the same
     * operation. Codes 0 to 28 have their own cases, and every other value, negative ones
     * included, runs the tagged work-id query in the default branch.
     */
    public final int queryId;

    /**
     * Takes the code as given with no range check. An out-of-range value is not rejected here; it
     * lands in the default branch when invoke runs.
     */
    public UserCheckImpl(int queryId) {
        this.queryId = queryId;
    }

    // This constructor always selects the branch that throws.
    public UserCheckImpl(lock owner) {
        this.queryId = 8;
    }

    /**
     * Reads work specs with state 0 and schedule_requested_at equal to -1, oldest
     * last_enqueue_time first. It takes only as many as fit under a cap of 20, counted against
     * rows already marked with a schedule time. The whole result set is copied into a list before
     * the statement is closed, so callers never hold a live cursor.
     */
    private final Object getEligibleWork(Object info) throws Exception {
        // The cast throws ClassCastException for any other argument type, and invoke's catch
        // passes it on unchanged.
        DatabaseConnection connection = (DatabaseConnection) info;
        // The LIMIT subquery counts workspec rows that already have a schedule_requested_at, have
        // an empty content_uri_triggers value and are not in states 2, 3 or 5. It subtracts that
        // count from the bound cap. Example: with the cap 20 and 15 such rows, LIMIT is 5. With 25
        // rows the difference is -5, MAX clamps it to 0, and the list comes back empty.
        DatabaseStatement statement = connection.prepare("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at=-1 ORDER BY last_enqueue_time LIMIT (SELECT MAX(?-COUNT(*), 0) FROM workspec WHERE schedule_requested_at<>-1 AND LENGTH(content_uri_triggers)=0 AND state NOT IN (2, 3, 5))");
        ArrayList list;
        try {
            // Parameter indices are 1-based, so index 1 fills the single ? inside the LIMIT
            // subquery. It must be bound before the first step call.
            statement.bindLong(1, 20L);
            // All column indices are resolved once before stepping, so each row is read by index.
            // If any named column is missing from the result, the lookup throws before any row is
            // read, and the finally block still closes the statement.
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
            int stateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "state");
            int workerClassNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "worker_class_name");
            int inputMergerClassNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input_merger_class_name");
            int inputColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input");
            int outputColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "output");
            int initialDelayColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "initial_delay");
            int intervalDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "interval_duration");
            int flexDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flex_duration");
            int runAttemptCountColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_attempt_count");
            int backoffPolicyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_policy");
            int backoffDelayDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_delay_duration");
            int lastEnqueueTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_enqueue_time");
            int minimumRetentionDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "minimum_retention_duration");
            int scheduleRequestedAtColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "schedule_requested_at");
            int runInForegroundColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_in_foreground");
            int outOfQuotaPolicyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "out_of_quota_policy");
            int periodCountColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "period_count");
            int generationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "generation");
            int nextScheduleTimeOverrideColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override");
            int nextScheduleTimeOverrideGenerationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override_generation");
            int stopReasonColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "stop_reason");
            int traceTagColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trace_tag");
            int backoffOnSystemInterruptionsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_on_system_interruptions");
            int requiredNetworkTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_type");
            int requiredNetworkRequestColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_request");
            int requiresChargingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_charging");
            int requiresDeviceIdleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_device_idle");
            int requiresBatteryNotLowColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_battery_not_low");
            int requiresStorageNotLowColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_storage_not_low");
            int triggerContentUpdateDelayColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_content_update_delay");
            int triggerMaxContentDelayColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_max_content_delay");
            int contentUriTriggersColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_uri_triggers");
            // A new list is made on every call. When no row matches, the loop never runs and an
            // empty list is returned, not null.
            list = new ArrayList<>();
            // step moves to the next row and returns false after the last one, which ends the
            // loop. Each pass turns exactly one row into one WorkSpec.
            while (statement.step()) {
                String id = statement.getText(idColumn);
                // The state column is stored as an integer and turned into an enum by the
                // converter. The long is narrowed to int first, keeping its low 32 bits.
                WorkInfoState state = WorkSpecConverters.stateFromInt((int) statement.getLong(stateColumn));
                String workerClassName = statement.getText(workerClassNameColumn);
                String inputMergerClassName = statement.getText(inputMergerClassNameColumn);
                byte[] inputBlob = statement.getBlob(inputColumn);
                WorkData empty = WorkData.EMPTY;
                // The input and output blobs are decoded separately through the same converter, so
                // each WorkSpec gets its own data objects.
                WorkData input = DataConverter.fromBytes(inputBlob);
                WorkData output = DataConverter.fromBytes(statement.getBlob(outputColumn));
                long initialDelay = statement.getLong(initialDelayColumn);
                long intervalDuration = statement.getLong(intervalDurationColumn);
                long flexDuration = statement.getLong(flexDurationColumn);
                int runAttemptCount = (int) statement.getLong(runAttemptCountColumn);
                WorkBackoffPolicy backoffPolicy = WorkSpecConverters.backoffPolicyFromInt((int) statement.getLong(backoffPolicyColumn));
                long backoffDelayDuration = statement.getLong(backoffDelayDurationColumn);
                long lastEnqueueTime = statement.getLong(lastEnqueueTimeColumn);
                long minimumRetentionDuration = statement.getLong(minimumRetentionDurationColumn);
                long scheduleRequestedAt = statement.getLong(scheduleRequestedAtColumn);
                // SQLite has no boolean type, so flags are stored as integers and any non-zero
                // value reads as true. Only 0 reads as false.
                boolean runInForeground = (int) statement.getLong(runInForegroundColumn) != 0;
                QuotaPolicy outOfQuotaPolicy = WorkSpecConverters.quotaPolicyFromInt((int) statement.getLong(outOfQuotaPolicyColumn));
                int periodCount = (int) statement.getLong(periodCountColumn);
                int generation = (int) statement.getLong(generationColumn);
                long nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideColumn);
                int nextScheduleTimeOverrideGeneration = (int) statement.getLong(nextScheduleTimeOverrideGenerationColumn);
                int stopReason = (int) statement.getLong(stopReasonColumn);
                // trace_tag may be NULL. Checking isNull first keeps the field null instead of
                // reading text from an absent value.
                boolean traceTagNull = statement.isNull(traceTagColumn);
                Boolean backoffOnSystemInterruptions = null;
                String traceTag = traceTagNull ? null : statement.getText(traceTagColumn);
                Number interruptionFlag;
                // backoff_on_system_interruptions has three states: SQL NULL stays null through
                // interruptionFlag, while 0 and non-zero become false and true. Folding NULL into
                // false would erase the difference between an unset option and an explicit false.
                if (statement.isNull(backoffOnSystemInterruptionsColumn)) {
                    interruptionFlag = null;
                } else {
                    interruptionFlag = (int) statement.getLong(backoffOnSystemInterruptionsColumn);
                }
                if (interruptionFlag != null) {
                    backoffOnSystemInterruptions = interruptionFlag.intValue() != 0;
                }
                // The network-type integer and the serialized network-request blob are decoded
                // independently, and both go into the constraints object below.
                RequiredNetworkType networkType = WorkSpecConverters.networkTypeFromInt((int) statement.getLong(requiredNetworkTypeColumn));
                NetworkRequest2 networkRequest = WorkSpecConverters.networkRequestFromBytes(statement.getBlob(requiredNetworkRequestColumn));
                boolean requiresCharging = (int) statement.getLong(requiresChargingColumn) != 0;
                boolean requiresDeviceIdle = (int) statement.getLong(requiresDeviceIdleColumn) != 0;
                boolean requiresBatteryNotLow = (int) statement.getLong(requiresBatteryNotLowColumn) != 0;
                boolean requiresStorageNotLow = (int) statement.getLong(requiresStorageNotLowColumn) != 0;
                long triggerContentUpdateDelay = statement.getLong(triggerContentUpdateDelayColumn);
                long triggerMaxContentDelay = statement.getLong(triggerMaxContentDelayColumn);
                // content_uri_triggers is stored as one blob and decoded into an insertion-ordered
                // set, so the trigger order in the blob is kept.
                LinkedHashSet contentUriTriggers = WorkSpecConverters.contentUriTriggersFromBytes(statement.getBlob(contentUriTriggersColumn));
                // The nine constraint values are grouped into one WorkConstraints object, which
                // WorkSpec takes as a single argument. The argument order must match the
                // constructor: several neighbouring parameters share the type boolean or long, so
                // a swap would still compile.
                WorkConstraints constraints = new WorkConstraints(networkRequest, networkType, requiresCharging, requiresDeviceIdle,
                        requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers);
                // Argument order must follow the WorkSpec constructor exactly. Many adjacent
                // parameters are longs or ints, so swapping two would compile and silently mix up
                // values.
                list.add(new WorkSpec(id, state, workerClassName, inputMergerClassName, input, output, initialDelay,
                        intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration,
                        lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy,
                        periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason,
                        traceTag, backoffOnSystemInterruptions));
            }
        } finally {
            // Closing in finally releases the statement on every exit, including a throw from a
            // converter partway through the rows. In that case the partial list is dropped and the
            // exception goes to the caller.
            statement.close();
        }
        // list is always assigned at this point, because any path that skips its assignment leaves
        // the try block by throwing.
        return list;
    }

    /**
     * Returns every work spec with state 1, in no defined order since the query has no ORDER BY.
     * Rows are mapped exactly as in getEligibleWork, so a schema change must be made in all three
     * work-spec readers, including code 26 in invoke.
     */
    private final Object getRunningWork(Object info) throws Exception {
        DatabaseConnection connection = (DatabaseConnection) info;
        // No parameters are bound because the state filter is a literal in the SQL.
        DatabaseStatement statement = connection.prepare("SELECT * FROM workspec WHERE state=1");
        ArrayList list;
        try {
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
            int stateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "state");
            int workerClassNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "worker_class_name");
            int inputMergerClassNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input_merger_class_name");
            int inputColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input");
            int outputColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "output");
            int initialDelayColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "initial_delay");
            int intervalDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "interval_duration");
            int flexDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flex_duration");
            int runAttemptCountColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_attempt_count");
            int backoffPolicyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_policy");
            int backoffDelayDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_delay_duration");
            int lastEnqueueTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_enqueue_time");
            int minimumRetentionDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "minimum_retention_duration");
            int scheduleRequestedAtColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "schedule_requested_at");
            int runInForegroundColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_in_foreground");
            int outOfQuotaPolicyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "out_of_quota_policy");
            int periodCountColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "period_count");
            int generationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "generation");
            int nextScheduleTimeOverrideColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override");
            int nextScheduleTimeOverrideGenerationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override_generation");
            int stopReasonColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "stop_reason");
            int traceTagColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trace_tag");
            int backoffOnSystemInterruptionsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_on_system_interruptions");
            int requiredNetworkTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_type");
            int requiredNetworkRequestColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_request");
            int requiresChargingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_charging");
            int requiresDeviceIdleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_device_idle");
            int requiresBatteryNotLowColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_battery_not_low");
            int requiresStorageNotLowColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_storage_not_low");
            int triggerContentUpdateDelayColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_content_update_delay");
            int triggerMaxContentDelayColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_max_content_delay");
            int contentUriTriggersColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_uri_triggers");
            list = new ArrayList<>();
            // An empty table, or no rows in state 1, gives an empty list.
            while (statement.step()) {
                String id = statement.getText(idColumn);
                WorkInfoState state = WorkSpecConverters.stateFromInt((int) statement.getLong(stateColumn));
                String workerClassName = statement.getText(workerClassNameColumn);
                String inputMergerClassName = statement.getText(inputMergerClassNameColumn);
                byte[] inputBlob = statement.getBlob(inputColumn);
                WorkData empty = WorkData.EMPTY;
                WorkData input = DataConverter.fromBytes(inputBlob);
                WorkData output = DataConverter.fromBytes(statement.getBlob(outputColumn));
                long initialDelay = statement.getLong(initialDelayColumn);
                long intervalDuration = statement.getLong(intervalDurationColumn);
                long flexDuration = statement.getLong(flexDurationColumn);
                int runAttemptCount = (int) statement.getLong(runAttemptCountColumn);
                WorkBackoffPolicy backoffPolicy = WorkSpecConverters.backoffPolicyFromInt((int) statement.getLong(backoffPolicyColumn));
                long backoffDelayDuration = statement.getLong(backoffDelayDurationColumn);
                long lastEnqueueTime = statement.getLong(lastEnqueueTimeColumn);
                long minimumRetentionDuration = statement.getLong(minimumRetentionDurationColumn);
                long scheduleRequestedAt = statement.getLong(scheduleRequestedAtColumn);
                boolean runInForeground = (int) statement.getLong(runInForegroundColumn) != 0;
                QuotaPolicy outOfQuotaPolicy = WorkSpecConverters.quotaPolicyFromInt((int) statement.getLong(outOfQuotaPolicyColumn));
                int periodCount = (int) statement.getLong(periodCountColumn);
                int generation = (int) statement.getLong(generationColumn);
                long nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideColumn);
                int nextScheduleTimeOverrideGeneration = (int) statement.getLong(nextScheduleTimeOverrideGenerationColumn);
                int stopReason = (int) statement.getLong(stopReasonColumn);
                boolean traceTagNull = statement.isNull(traceTagColumn);
                Boolean backoffOnSystemInterruptions = null;
                String traceTag = traceTagNull ? null : statement.getText(traceTagColumn);
                Number interruptionFlag;
                if (statement.isNull(backoffOnSystemInterruptionsColumn)) {
                    interruptionFlag = null;
                } else {
                    interruptionFlag = (int) statement.getLong(backoffOnSystemInterruptionsColumn);
                }
                if (interruptionFlag != null) {
                    backoffOnSystemInterruptions = interruptionFlag.intValue() != 0;
                }
                RequiredNetworkType networkType = WorkSpecConverters.networkTypeFromInt((int) statement.getLong(requiredNetworkTypeColumn));
                NetworkRequest2 networkRequest = WorkSpecConverters.networkRequestFromBytes(statement.getBlob(requiredNetworkRequestColumn));
                boolean requiresCharging = (int) statement.getLong(requiresChargingColumn) != 0;
                boolean requiresDeviceIdle = (int) statement.getLong(requiresDeviceIdleColumn) != 0;
                boolean requiresBatteryNotLow = (int) statement.getLong(requiresBatteryNotLowColumn) != 0;
                boolean requiresStorageNotLow = (int) statement.getLong(requiresStorageNotLowColumn) != 0;
                long triggerContentUpdateDelay = statement.getLong(triggerContentUpdateDelayColumn);
                long triggerMaxContentDelay = statement.getLong(triggerMaxContentDelayColumn);
                LinkedHashSet contentUriTriggers = WorkSpecConverters.contentUriTriggersFromBytes(statement.getBlob(contentUriTriggersColumn));
                WorkConstraints constraints = new WorkConstraints(networkRequest, networkType, requiresCharging, requiresDeviceIdle,
                        requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers);
                list.add(new WorkSpec(id, state, workerClassName, inputMergerClassName, input, output, initialDelay,
                        intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration,
                        lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy,
                        periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason,
                        traceTag, backoffOnSystemInterruptions));
            }
        } finally {
            statement.close();
        }
        return list;
    }

    /**
     * Dispatches on queryId to one operation. Each branch expects info of a particular type, and a
     * mismatch shows up as a ClassCastException from that branch's cast.
     */
    @Override
    public final Object invoke(Object info) {
        try {
            // Copied to a local so the switch reads the final field once.
            int id = this.queryId;
            // Shared unit result, returned by codes 4, 12, 13 and 25, which have no value to give
            // back.
            UnitValue unit = UnitValue.INSTANCE;
            switch (id) {
                case 0:
                    {
                        DatabaseConnection connection = (DatabaseConnection) info;
                        // Returns only rows with enabled = 1, sorted by name using SQLite's
                        // default collation for that column.
                        DatabaseStatement statement = connection.prepare("SELECT * FROM sources WHERE enabled = 1 ORDER BY name");
                        ArrayList list;
                        try {
                            int sourceUrlColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sourceUrl");
                            int nameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
                            int jsonTextColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "jsonText");
                            int builtinColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "builtin");
                            int enabledColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "enabled");
                            int updatedAtColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "updatedAt");
                            list = new ArrayList<>();
                            // Each row becomes one NovelSourceEntity, with builtin and enabled
                            // decoded from integers where non-zero means true.
                            while (statement.step()) {
                                String sourceUrl = statement.getText(sourceUrlColumn);
                                String name = statement.getText(nameColumn);
                                String jsonText = statement.getText(jsonTextColumn);
                                boolean builtin = (int) statement.getLong(builtinColumn) != 0;
                                boolean enabled = (int) statement.getLong(enabledColumn) != 0;
                                long updatedAt = statement.getLong(updatedAtColumn);
                                list.add(new NovelSourceEntity(sourceUrl, name, jsonText, builtin, enabled, updatedAt));
                            }
                        } finally {
                            statement.close();
                        }
                        return list;
                    }
                // Same mapping as code 0 but without the enabled filter, so disabled sources are
                // included, still sorted by name.
                case 1:
                    {
                        DatabaseConnection connection = (DatabaseConnection) info;
                        DatabaseStatement statement = connection.prepare("SELECT * FROM sources ORDER BY name");
                        ArrayList list;
                        try {
                            int sourceUrlColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sourceUrl");
                            int nameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
                            int jsonTextColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "jsonText");
                            int builtinColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "builtin");
                            int enabledColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "enabled");
                            int updatedAtColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "updatedAt");
                            list = new ArrayList<>();
                            while (statement.step()) {
                                String sourceUrl = statement.getText(sourceUrlColumn);
                                String name = statement.getText(nameColumn);
                                String jsonText = statement.getText(jsonTextColumn);
                                boolean builtin = (int) statement.getLong(builtinColumn) != 0;
                                boolean enabled = (int) statement.getLong(enabledColumn) != 0;
                                long updatedAt = statement.getLong(updatedAtColumn);
                                list.add(new NovelSourceEntity(sourceUrl, name, jsonText, builtin, enabled, updatedAt));
                            }
                        } finally {
                            statement.close();
                        }
                        return list;
                    }
                // Codes 2, 3, 4 and 6 ignore info entirely and return shared constants, so they
                // never throw.
                case 2:
                    return EmptyLists.INSTANCE;
                case 3:
                    return VoidResult.INSTANCE;
                case 4:
                    return unit;
                // Expects a pair whose key and value are both Strings. A non-String in either slot
                // throws ClassCastException.
                case 5:
                    {
                        KeyValuePair pair = (KeyValuePair) info;
                        String key = (String) pair.key;
                        String value = (String) pair.value;
                        Charset charset = StandardCharsets.UTF_8;
                        // Each part is URL-encoded with UTF-8 before joining with "=", so reserved
                        // characters cannot break the key=value form. Example: key "a b" and value
                        // "x&y" encode to "a+b" and "x%26y", which go with "=" to
                        // MessageBuilder.concat. URLEncoder.encode with a charset name declares a
                        // checked exception, which the outer catch rethrows.
                        return MessageBuilder.concat(URLEncoder.encode(key, charset.name()), "=", URLEncoder.encode(value, charset.name()));
                    }
                case 6:
                    return Boolean.TRUE;
                // Expects info to be a ScriptBindings, and the result comes straight from
                // RhinoScriptEngine.a.
                case 7:
                    return RhinoScriptEngine.a((ScriptBindings) info);
                // Throws on every call, so code 8 never returns normally. The exception passes
                // through the outer catch and is rethrown unchanged.
                case 8:
                    throw new OverheadViewModel(0);
                case 9:
                    // Returns a boxed Boolean that is true only when info is null. No cast happens
                    // here, so any argument is accepted.
                    return info == null;
                case 10:
                    {
                        DatabaseConnection connection = (DatabaseConnection) info;
                        // DISTINCT removes repeated work_spec_id values, so each id appears once
                        // in the list even when several rows reference it.
                        DatabaseStatement statement = connection.prepare("SELECT DISTINCT work_spec_id FROM SystemIdInfo");
                        ArrayList list;
                        try {
                            list = new ArrayList<>();
                            while (statement.step()) {
                                // Reads result column 0 directly because the SELECT names exactly
                                // one column, so no index lookup is needed.
                                list.add(statement.getText(0));
                            }
                        } finally {
                            statement.close();
                        }
                        return list;
                    }
                case 11:
                    {
                        DatabaseConnection connection = (DatabaseConnection) info;
                        // Tabs come back in ascending orderIndex order. Rows with equal orderIndex
                        // have no defined order relative to each other.
                        DatabaseStatement statement = connection.prepare("SELECT * FROM tabs ORDER BY orderIndex ASC");
                        ArrayList list;
                        try {
                            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                            int urlColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "url");
                            int titleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title");
                            int orderIndexColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "orderIndex");
                            int isAgeGateAdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isAgeGateAd");
                            list = new ArrayList<>();
                            while (statement.step()) {
                                String tabId = statement.getText(idColumn);
                                String url = statement.getText(urlColumn);
                                String title = statement.getText(titleColumn);
                                int orderIndex = (int) statement.getLong(orderIndexColumn);
                                boolean isAgeGateAd = (int) statement.getLong(isAgeGateAdColumn) != 0;
                                // orderIndex is passed first to the TabEntity constructor even
                                // though it is read fourth, so the argument order differs from the
                                // column order.
                                list.add(new TabEntity(orderIndex, tabId, url, title, isAgeGateAd));
                            }
                        } finally {
                            statement.close();
                        }
                        return list;
                    }
                case 12:
                    {
                        DatabaseConnection connection = (DatabaseConnection) info;
                        // Deletes every row in tabs, since there is no WHERE clause.
                        DatabaseStatement statement = connection.prepare("DELETE FROM tabs");
                        try {
                            // A single step executes the DELETE. Its boolean result is ignored
                            // because a delete returns no rows.
                            statement.step();
                        } finally {
                            statement.close();
                        }
                        return unit;
                    }
                // Returns the unit result without touching info.
                case 13:
                    return unit;
                case 14:
                    {
                        DatabaseConnection connection = (DatabaseConnection) info;
                        // Newest ledger entries come first. id DESC breaks ties between entries
                        // with the same created_at_ms, so the order is stable. The newlines and
                        // spaces around the SQL text do not affect SQLite.
                        DatabaseStatement statement = connection.prepare("\n        SELECT * FROM traffic_reward_ledger\n        ORDER BY created_at_ms DESC, id DESC\n        LIMIT ?\n        ");
                        ArrayList list;
                        try {
                            // Binds the LIMIT placeholder, so at most 20 entries are returned.
                            statement.bindLong(1, 20L);
                            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                            int rewardKeyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "reward_key");
                            int typeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
                            int amountMbColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "amount_mb");
                            int dayKeyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "day_key");
                            int monthKeyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "month_key");
                            int lifetimeAfterMbColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lifetime_after_mb");
                            int createdAtMsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "created_at_ms");
                            list = new ArrayList<>();
                            while (statement.step()) {
                                long entryId = statement.getLong(idColumn);
                                String rewardKey = statement.getText(rewardKeyColumn);
                                String type = statement.getText(typeColumn);
                                // amount_mb and lifetime_after_mb are read as longs and narrowed
                                // to int, keeping the low 32 bits.
                                int amountMb = (int) statement.getLong(amountMbColumn);
                                String dayKey = statement.getText(dayKeyColumn);
                                String monthKey = statement.getText(monthKeyColumn);
                                int lifetimeAfterMb = (int) statement.getLong(lifetimeAfterMbColumn);
                                long createdAtMs = statement.getLong(createdAtMsColumn);
                                list.add(new TrafficRewardLedgerEntity(entryId, rewardKey, type, amountMb, dayKey, monthKey, lifetimeAfterMb, createdAtMs));
                            }
                        } finally {
                            statement.close();
                        }
                        return list;
                    }
                case 15:
                    {
                        DatabaseConnection connection = (DatabaseConnection) info;
                        // Looks up a single profile row by id, and LIMIT 1 stops after the first
                        // match.
                        DatabaseStatement statement = connection.prepare("SELECT * FROM traffic_reward_profile WHERE id = ? LIMIT 1");
                        TrafficRewardProfileEntity entity;
                        try {
                            // The bound id is always 1, so this code only ever reads the profile
                            // with id 1.
                            statement.bindLong(1, 1L);
                            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                            int installationIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "installation_id");
                            int firstOpenEpochDayColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "first_open_epoch_day");
                            int lastObservedEpochDayColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_observed_epoch_day");
                            int currentDayKeyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "current_day_key");
                            int dailyBrowseRewardMbColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "daily_browse_reward_mb");
                            int currentMonthKeyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "current_month_key");
                            int monthlyRewardMbColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "monthly_reward_mb");
                            int lifetimeRewardMbColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lifetime_reward_mb");
                            int lastBrowseRewardElapsedMsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_browse_reward_elapsed_ms");
                            int reminderEnabledColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "reminder_enabled");
                            int createdAtMsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "created_at_ms");
                            int updatedAtMsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "updated_at_ms");
                            // Uses if instead of while because at most one row is wanted. A
                            // missing row leads to the null below rather than an exception.
                            if (statement.step()) {
                                long profileId = statement.getLong(idColumn);
                                String installationId = statement.getText(installationIdColumn);
                                long firstOpenEpochDay = statement.getLong(firstOpenEpochDayColumn);
                                long lastObservedEpochDay = statement.getLong(lastObservedEpochDayColumn);
                                String currentDayKey = statement.getText(currentDayKeyColumn);
                                int dailyBrowseRewardMb = (int) statement.getLong(dailyBrowseRewardMbColumn);
                                String currentMonthKey = statement.getText(currentMonthKeyColumn);
                                int monthlyRewardMb = (int) statement.getLong(monthlyRewardMbColumn);
                                int lifetimeRewardMb = (int) statement.getLong(lifetimeRewardMbColumn);
                                long lastBrowseRewardElapsedMs = statement.getLong(lastBrowseRewardElapsedMsColumn);
                                boolean reminderEnabled = (int) statement.getLong(reminderEnabledColumn) != 0;
                                long createdAtMs = statement.getLong(createdAtMsColumn);
                                long updatedAtMs = statement.getLong(updatedAtMsColumn);
                                entity = new TrafficRewardProfileEntity(profileId, installationId, firstOpenEpochDay, lastObservedEpochDay,
                                        currentDayKey, dailyBrowseRewardMb, currentMonthKey, monthlyRewardMb, lifetimeRewardMb,
                                        lastBrowseRewardElapsedMs, reminderEnabled, createdAtMs, updatedAtMs);
                            } else {
                                // With no profile row yet the result is null, so callers of code
                                // 15 must handle a null return.
                                entity = null;
                            }
                        } finally {
                            statement.close();
                        }
                        return entity;
                    }
                case 16:
                    {
                        DatabaseConnection connection = (DatabaseConnection) info;
                        // Returns the most recent ledger entry of one type. When two entries share
                        // a created_at_ms, the one with the larger id wins.
                        DatabaseStatement statement = connection.prepare("\n        SELECT * FROM traffic_reward_ledger\n        WHERE type = ?\n        ORDER BY created_at_ms DESC, id DESC\n        LIMIT 1\n        ");
                        TrafficRewardLedgerEntity entity;
                        try {
                            // Filters on the type text "BROWSE_REWARD", so entries of other types
                            // are never returned here.
                            statement.bindText(1, "BROWSE_REWARD");
                            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                            int rewardKeyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "reward_key");
                            int typeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
                            int amountMbColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "amount_mb");
                            int dayKeyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "day_key");
                            int monthKeyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "month_key");
                            int lifetimeAfterMbColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lifetime_after_mb");
                            int createdAtMsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "created_at_ms");
                            if (statement.step()) {
                                long entryId = statement.getLong(idColumn);
                                String rewardKey = statement.getText(rewardKeyColumn);
                                String type = statement.getText(typeColumn);
                                int amountMb = (int) statement.getLong(amountMbColumn);
                                String dayKey = statement.getText(dayKeyColumn);
                                String monthKey = statement.getText(monthKeyColumn);
                                int lifetimeAfterMb = (int) statement.getLong(lifetimeAfterMbColumn);
                                long createdAtMs = statement.getLong(createdAtMsColumn);
                                entity = new TrafficRewardLedgerEntity(entryId, rewardKey, type, amountMb, dayKey, monthKey, lifetimeAfterMb, createdAtMs);
                            } else {
                                // With no ledger entry of that type the result is null.
                                entity = null;
                            }
                        } finally {
                            statement.close();
                        }
                        return entity;
                    }
                // Maps an installation id to a boolean: true for the "treatment" group, false for
                // "control". The same id always gives the same answer, because the bucket comes
                // from a hash rather than a random draw.
                case 17:
                    {
                        String installationId = (String) info;
                        // The key comes from MessageBuilder.normalize called with the id in both
                        // arguments. Its length decides whether hashing runs at all.
                        String key = MessageBuilder.normalize(installationId, installationId);
                        int length = key.length();
                        String group = "control";
                        // An empty key skips hashing and keeps the "control" group, so code 17
                        // returns false for it.
                        if (length != 0) {
                            // The first SHA-256 byte decides the bucket; about 90% fall into the treatment group.
                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            // A fixed prefix is joined in front of the key, so each id's bucket
                            // depends on that prefix as well as the id. The bytes use the charset
                            // in TextCharsets.DEFAULT, and a different charset could move ids
                            // between groups.
                            byte[] bytes = "ikun-traffic-reward-v1:".concat(key).getBytes(TextCharsets.DEFAULT);
                            // Masking with 0xff turns the signed first byte into 0..255 before
                            // taking it modulo 100. Byte values 0-9, 100-109 and 200-209 give
                            // results under 10, so 30 of the 256 values stay in control and 226 go
                            // to treatment. Example: a first byte of 0x8C is 140, and 140 % 100 =
                            // 40, which is at least 10, so the group becomes treatment.
                            if ((digest.digest(bytes)[0] & 0xff) % 100 >= 10) {
                                group = "treatment";
                            }
                        }
                        // Returns true only when the group was switched to treatment above. The
                        // primitive result is boxed to Boolean.
                        return group.equals("treatment");
                    }
                // Takes an already prepared statement, advances it once and returns whether a row
                // is now available. The statement is not closed here: the caller owns it and must
                // close it.
                case 18:
                    {
                        DatabaseStatement statement = (DatabaseStatement) info;
                        return statement.step();
                    }
                case 19:
                    {
                        Throwable error = (Throwable) info;
                        // Returns the cause of the given throwable, which is null when none was
                        // set.
                        return error.getCause();
                    }
                // Steps the caller's statement to the end, collecting column 0 of each row, and
                // passes the collected values to LongLists.build for the result. Like code 18, it
                // leaves closing the statement to the caller.
                case 20:
                    {
                        DatabaseStatement statement = (DatabaseStatement) info;
                        LongList values = new LongList();
                        while (statement.step()) {
                            values.add((int) statement.getLong(0));
                        }
                        return LongLists.build(values);
                    }
                // Expects a Progress and returns its output field as it is.
                case 21:
                    {
                        Progress progress = (Progress) info;
                        return progress.output;
                    }
                // Codes 22 to 24 pass info straight to WebBook methods. The cast decides the
                // argument type: a ReviewRule for 22 and 24, and an Integer for 23.
                case 22:
                    return WebBook.c((ReviewRule) info);
                case 23:
                    return WebBook.b((Integer) info);
                case 24:
                    return WebBook.d((ReviewRule) info);
                case 25:
                    {
                        DatabaseConnection connection = (DatabaseConnection) info;
                        // Removes all rows from WorkProgress in one step. The statement is closed
                        // in finally even if the delete fails.
                        DatabaseStatement statement = connection.prepare("DELETE FROM WorkProgress");
                        try {
                            statement.step();
                        } finally {
                            statement.close();
                        }
                        return unit;
                    }
                // Returns work specs with state 0 whose schedule_requested_at is something other
                // than -1, which are the rows getEligibleWork's schedule_requested_at=-1 filter
                // leaves out. The mapping matches the two private helpers column for column.
                case 26:
                    {
                        DatabaseConnection connection = (DatabaseConnection) info;
                        DatabaseStatement statement = connection.prepare("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at<>-1");
                        ArrayList list;
                        try {
                            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                            int stateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "state");
                            int workerClassNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "worker_class_name");
                            int inputMergerClassNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input_merger_class_name");
                            int inputColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "input");
                            int outputColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "output");
                            int initialDelayColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "initial_delay");
                            int intervalDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "interval_duration");
                            int flexDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flex_duration");
                            int runAttemptCountColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_attempt_count");
                            int backoffPolicyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_policy");
                            int backoffDelayDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_delay_duration");
                            int lastEnqueueTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_enqueue_time");
                            int minimumRetentionDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "minimum_retention_duration");
                            int scheduleRequestedAtColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "schedule_requested_at");
                            int runInForegroundColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "run_in_foreground");
                            int outOfQuotaPolicyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "out_of_quota_policy");
                            int periodCountColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "period_count");
                            int generationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "generation");
                            int nextScheduleTimeOverrideColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override");
                            int nextScheduleTimeOverrideGenerationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override_generation");
                            int stopReasonColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "stop_reason");
                            int traceTagColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trace_tag");
                            int backoffOnSystemInterruptionsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "backoff_on_system_interruptions");
                            int requiredNetworkTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_type");
                            int requiredNetworkRequestColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "required_network_request");
                            int requiresChargingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_charging");
                            int requiresDeviceIdleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_device_idle");
                            int requiresBatteryNotLowColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_battery_not_low");
                            int requiresStorageNotLowColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "requires_storage_not_low");
                            int triggerContentUpdateDelayColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_content_update_delay");
                            int triggerMaxContentDelayColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "trigger_max_content_delay");
                            int contentUriTriggersColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_uri_triggers");
                            list = new ArrayList<>();
                            while (statement.step()) {
                                String workId = statement.getText(idColumn);
                                WorkInfoState state = WorkSpecConverters.stateFromInt((int) statement.getLong(stateColumn));
                                String workerClassName = statement.getText(workerClassNameColumn);
                                String inputMergerClassName = statement.getText(inputMergerClassNameColumn);
                                byte[] inputBlob = statement.getBlob(inputColumn);
                                WorkData empty = WorkData.EMPTY;
                                WorkData input = DataConverter.fromBytes(inputBlob);
                                WorkData output = DataConverter.fromBytes(statement.getBlob(outputColumn));
                                long initialDelay = statement.getLong(initialDelayColumn);
                                long intervalDuration = statement.getLong(intervalDurationColumn);
                                long flexDuration = statement.getLong(flexDurationColumn);
                                int runAttemptCount = (int) statement.getLong(runAttemptCountColumn);
                                WorkBackoffPolicy backoffPolicy = WorkSpecConverters.backoffPolicyFromInt((int) statement.getLong(backoffPolicyColumn));
                                long backoffDelayDuration = statement.getLong(backoffDelayDurationColumn);
                                long lastEnqueueTime = statement.getLong(lastEnqueueTimeColumn);
                                long minimumRetentionDuration = statement.getLong(minimumRetentionDurationColumn);
                                long scheduleRequestedAt = statement.getLong(scheduleRequestedAtColumn);
                                boolean runInForeground = (int) statement.getLong(runInForegroundColumn) != 0;
                                QuotaPolicy outOfQuotaPolicy = WorkSpecConverters.quotaPolicyFromInt((int) statement.getLong(outOfQuotaPolicyColumn));
                                int periodCount = (int) statement.getLong(periodCountColumn);
                                int generation = (int) statement.getLong(generationColumn);
                                long nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideColumn);
                                int nextScheduleTimeOverrideGeneration = (int) statement.getLong(nextScheduleTimeOverrideGenerationColumn);
                                int stopReason = (int) statement.getLong(stopReasonColumn);
                                String traceTag = statement.isNull(traceTagColumn) ? null : statement.getText(traceTagColumn);
                                Number interruptionFlag;
                                if (statement.isNull(backoffOnSystemInterruptionsColumn)) {
                                    interruptionFlag = null;
                                } else {
                                    interruptionFlag = (int) statement.getLong(backoffOnSystemInterruptionsColumn);
                                }
                                // Same three-state decoding as in the helpers, written as one
                                // conditional: NULL stays null, non-zero becomes true and zero
                                // becomes false.
                                Boolean backoffOnSystemInterruptions = interruptionFlag != null ? Boolean.valueOf(interruptionFlag.intValue() != 0) : null;
                                RequiredNetworkType networkType = WorkSpecConverters.networkTypeFromInt((int) statement.getLong(requiredNetworkTypeColumn));
                                NetworkRequest2 networkRequest = WorkSpecConverters.networkRequestFromBytes(statement.getBlob(requiredNetworkRequestColumn));
                                boolean requiresCharging = (int) statement.getLong(requiresChargingColumn) != 0;
                                boolean requiresDeviceIdle = (int) statement.getLong(requiresDeviceIdleColumn) != 0;
                                boolean requiresBatteryNotLow = (int) statement.getLong(requiresBatteryNotLowColumn) != 0;
                                boolean requiresStorageNotLow = (int) statement.getLong(requiresStorageNotLowColumn) != 0;
                                long triggerContentUpdateDelay = statement.getLong(triggerContentUpdateDelayColumn);
                                long triggerMaxContentDelay = statement.getLong(triggerMaxContentDelayColumn);
                                LinkedHashSet contentUriTriggers = WorkSpecConverters.contentUriTriggersFromBytes(statement.getBlob(contentUriTriggersColumn));
                                WorkConstraints constraints = new WorkConstraints(networkRequest, networkType, requiresCharging, requiresDeviceIdle,
                                        requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers);
                                list.add(new WorkSpec(workId, state, workerClassName, inputMergerClassName, input, output, initialDelay,
                                        intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration,
                                        lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy,
                                        periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason,
                                        traceTag, backoffOnSystemInterruptions));
                            }
                        } finally {
                            statement.close();
                        }
                        return list;
                    }
                // Codes 27 and 28 delegate to the private helpers, which declare throws Exception.
                // The outer catch lets those exceptions pass through a Function1 that declares
                // none.
                case 27:
                    return this.getEligibleWork(info);
                case 28:
                    return this.getRunningWork(info);
                // Any code not listed above, including negative values and numbers above 28, runs
                // this query.
                default:
                    {
                        DatabaseConnection connection = (DatabaseConnection) info;
                        // Returns ids of work specs that carry the given tag and whose state is
                        // not 2, 3 or 5. The IN subquery matches on worktag.work_spec_id, and a
                        // spec tagged twice still appears once because the outer query reads
                        // workspec rows.
                        DatabaseStatement statement = connection.prepare("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM worktag WHERE tag=?)");
                        ArrayList list;
                        try {
                            // The tag is a fixed string, so every instance reaching this branch
                            // asks about the same tag.
                            statement.bindText(1, "ikun_analytics_upload_v1");
                            list = new ArrayList<>();
                            while (statement.step()) {
                                // Column 0 is the id, the only column selected.
                                list.add(statement.getText(0));
                            }
                        } finally {
                            statement.close();
                        }
                        return list;
                    }
            }
        } catch (Throwable exception) {
            // sneakyThrow never returns; the throw keyword only lets this path end without a
            // return value. The caught exception reaches the caller unwrapped, checked or
            // unchecked, including a ClassCastException from casting info.
            throw sneakyThrow(exception);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
        // Generic types are erased, so the cast to T is not checked at run time and cannot fail,
        // and the original throwable is thrown as it is. At the call site T is inferred as
        // RuntimeException, which is why invoke needs no throws clause.
        throw (T) exception;
    }
}
