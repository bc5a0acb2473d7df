/*
 * Measures foreground time and session boundaries for MainActivity, stores them as numbered
 * snapshots in a SharedPreferences queue, and uploads that queue in batches. Lifecycle callbacks
 * start and end sessions, accumulateActiveTime adds clamped time slices, and recordEvent appends
 * snapshots. scheduleFlush launches a background task on scope, and uploadPending sends up to 20
 * queued snapshots, then acknowledges, resets or keeps the queue depending on the HTTP status. All
 * session state is static and shared, with lock guarding the counters and the queue. application
 * and scope must be assigned before any method reads them, or a Kotlin uninitialized-property
 * exception is thrown.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.renviro.app.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Must be set before use; every method here that reads preferences throws while it is still
     * null.
     */
    public static Application application;
    public static CoroutineScope scope;
    /**
     * Number of started, not yet stopped MainActivity instances; it is clamped at zero on stop.
     */
    public static int activeActivityCount;
    /**
     * Null means no session is running; recordEvent writes nothing and no active time is counted
     * while it is null.
     */
    public static String sessionId;
    public static long sessionStartTime;
    /**
     * Foreground time in milliseconds; snapshots store it truncated to whole seconds.
     */
    public static long activeMillis;
    public static long pageViews;
    /**
     * Elapsed-realtime of the previous accumulateActiveTime call; 0 means no baseline has been
     * taken yet.
     */
    public static long lastTickTime;
    /**
     * Elapsed-realtime of the last updateActiveTime call; time only counts within 120 s after it,
     * and 0 disables counting.
     */
    public static long lastResumeTime;
    /**
     * Totals in the last committed snapshot; a non-forced recordEvent is skipped while both still
     * match the live values.
     */
    public static long lastSavedActiveSeconds;
    public static long lastSavedPageViews;
    public static boolean sessionActive;
    public static final ActivityTracker INSTANCE = new ActivityTracker();
    /**
     * started gates updateActiveTime and scheduleFlush; while flushing is true, further
     * scheduleFlush calls launch nothing.
     */
    public static final AtomicBoolean started = new AtomicBoolean(false);
    public static final AtomicBoolean flushing = new AtomicBoolean(false);
    /**
     * Guards the session counters and every read-modify-write of the pending queue.
     */
    public static final Object lock = new Object();

    // Drops the acknowledged snapshots from the head of the pending queue, if they still match it.
    public static void acknowledgeSnapshots(List list) {
        Context context = ActivityTracker.application;
        if(context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            throw null;
        }
        SharedPreferences preferences = context.getSharedPreferences("affiliate_installation", Context.MODE_PRIVATE);
        List pending = parseSnapshots(preferences.getString("activity_pending_v1", null));
        // A queue shorter than the sent batch was reset or cleared in the meantime, so nothing is
        // removed.
        if(pending.size() < list.size()) {
            return;
        }
        // Every sent snapshot must match the queue entry at the same index by eventId; a single
        // mismatch returns without changing anything.
        Iterable indices = CollectionsKt.getIndices(list);
        if(!(indices instanceof Collection) || !((Collection)indices).isEmpty()) {
            Iterator iterator = indices.iterator();
            while(true) {
                IntIterator indexIterator = (IntIterator)iterator;
                if(!indexIterator.hasNext()) {
                    break;
                }
                int index = indexIterator.nextInt();
                if(!((ActivitySnapshot)pending.get(index)).eventId.equals(((ActivitySnapshot)list.get(index)).eventId)) {
                    return;
                }
            }
        }
        // Example: queue [A,B,C,D] acknowledged with [A,B,C] leaves [D] and stores C's sequence
        // number as the acked sequence. The list must be non-empty, because last() throws on an
        // empty list; uploadPending only calls this with a non-empty batch.
        List remaining = CollectionsKt.drop(pending, list.size());
        preferences.edit().putString("activity_pending_v1", serializeSnapshots(remaining))
                .putLong("activity_ack_sequence_v1", ((ActivitySnapshot)CollectionsKt.last(list)).sequenceNo).commit();
    }

    /**
     * Begins a fresh session with a new id and zeroed counters, then queues a forced session_start
     * snapshot. Both callers hold lock. Setting lastTickTime to now makes the first accumulation
     * measure from the session start.
     */
    public static void startSession() {
        long now = SystemClock.elapsedRealtime();
        ActivityTracker.sessionId = InstallIds.newId();
        ActivityTracker.activeMillis = 0L;
        ActivityTracker.pageViews = 0L;
        ActivityTracker.lastSavedActiveSeconds = 0L;
        ActivityTracker.lastSavedPageViews = 0L;
        ActivityTracker.lastResumeTime = 0L;
        ActivityTracker.lastTickTime = now;
        ActivityTracker.sessionStartTime = now;
        ActivityTracker.sessionActive = true;
        recordEvent("session_start", true);
    }

    /**
     * Inverse of parseSnapshots: writes each snapshot's toJson into a JSON array string, keeping
     * list order.
     */
    public static String serializeSnapshots(List list) {
        JSONArray array = new JSONArray();
        Iterator iterator = list.iterator();
        while(iterator.hasNext()) {
            array.put(((ActivitySnapshot)iterator.next()).toJson());
        }
        return array.toString();
    }

    /**
     * Appends a snapshot of the current session totals to the persistent queue. With force false,
     * nothing is written unless the whole active seconds or the page views changed since the last
     * committed snapshot. For example, with 4 s last saved and activeMillis at 4999, the value is
     * still 4 s, so the call is skipped.
     */
    public static void recordEvent(String eventType, boolean force) {
        String currentSession = ActivityTracker.sessionId;
        if(currentSession == null) {
            return;
        }
        long activeSeconds = ActivityTracker.activeMillis / 1000L;
        if(!force && activeSeconds == ActivityTracker.lastSavedActiveSeconds && ActivityTracker.pageViews == ActivityTracker.lastSavedPageViews) {
            return;
        }
        String eventId = InstallIds.newId();
        String eventTime = Instant.now().toString();
        eventTime.getClass();
        long views = ActivityTracker.pageViews;
        Context context = ActivityTracker.application;
        if(context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            throw null;
        }
        SharedPreferences preferences = context.getSharedPreferences("affiliate_installation", Context.MODE_PRIVATE);
        List pending = parseSnapshots(preferences.getString("activity_pending_v1", null));
        boolean committed = false;
        // The queue is capped at 500 entries. When it is full the event is dropped, committed
        // stays false, and the saved marks stay unchanged, so the next non-forced call tries
        // again.
        if(pending.size() < 500) {
            long storedSequence = preferences.getLong("activity_next_sequence_v1", 1L);
            // Sequence numbers start at 1: a missing or non-positive stored value gives 1, and the
            // next value (here 2) is committed together with the queue in one edit.
            long sequence = storedSequence < 1L ? 1L : storedSequence;
            pending.add(new ActivitySnapshot(sequence, activeSeconds, views, eventId, eventType, currentSession, eventTime));
            committed = preferences.edit().putString("activity_pending_v1", serializeSnapshots(pending)).putLong("activity_next_sequence_v1", sequence + 1L).commit();
        }
        // The saved marks only advance when the synchronous commit succeeded.
        if(committed) {
            ActivityTracker.lastSavedActiveSeconds = activeSeconds;
            ActivityTracker.lastSavedPageViews = ActivityTracker.pageViews;
        }
    }

    // Unreadable or malformed data yields an empty queue.
    public static List parseSnapshots(String json) {
        // Each element must be an object holding all seven keys; one missing key or bad value
        // discards the whole queue, not just that element. The returned list is a mutable
        // ArrayList, which recordEvent appends to.
        if(json != null && !StringsKt.isBlank(json)) {
            Object result;
            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                ArrayList snapshots = new ArrayList<>(length);
                result = snapshots;
                for(int index = 0; index < length; index++) {
                    JSONObject item = array.getJSONObject(index);
                    String eventId = item.getString("event_id");
                    String eventType = item.getString("event_type");
                    String snapshotSession = item.getString("session_id");
                    String eventTime = item.getString("event_time");
                    long sequenceNo = item.getLong("sequence_no");
                    long activeSeconds = item.getLong("active_seconds");
                    long views = item.getLong("page_views");
                    snapshots.add(new ActivitySnapshot(sequenceNo, activeSeconds, views, eventId, eventType, snapshotSession, eventTime));
                }
            }
            catch(Throwable e) {
                result = new FailureResult(e);
            }
            return (List)(result instanceof FailureResult ? new ArrayList<>() : result);
        }
        return new ArrayList<>();
    }

    /**
     * Credits time up to now, then marks now as the latest resume, which opens a new 120 s window
     * in which later ticks count. Does nothing until started is true.
     */
    public static void updateActiveTime() {
        if(!ActivityTracker.started.get()) {
            return;
        }
        synchronized(ActivityTracker.lock) {
            long now = SystemClock.elapsedRealtime();
            accumulateActiveTime(now);
            ActivityTracker.lastResumeTime = now;
        }
    }

    public static void scheduleFlush() {
        if(!ActivityTracker.started.get()) {
            return;
        }
        // compareAndSet lets only the caller that flips flushing from false to true launch the
        // task; concurrent calls, or later ones while it is still true, return at once.
        if(!ActivityTracker.flushing.compareAndSet(false, true)) {
            return;
        }
        CoroutineScope taskScope = ActivityTracker.scope;
        if(taskScope == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scope");
            throw null;
        }
        // The task is launched on the IO dispatcher of scope, so the caller returns without
        // waiting for it.
        BuildersKt.launch(taskScope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new TrackerTask(2, null, 0));
    }

    // A new credential was stored: the pending snapshots can be sent now.
    public static void notifyActivated() {
        scheduleFlush();
    }

    // Clears the pending queue and continues numbering after the last acknowledged sequence.
    public static void resetPendingQueue() {
        Context context = ActivityTracker.application;
        if(context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            throw null;
        }
        SharedPreferences preferences = context.getSharedPreferences("affiliate_installation", Context.MODE_PRIVATE);
        // Example: acked sequence 41 gives next sequence 42; a missing value (0) or a negative one
        // gives 1. The caller in this file holds lock.
        long acknowledged = preferences.getLong("activity_ack_sequence_v1", 0L);
        long base = acknowledged >= 0L ? acknowledged : 0L;
        preferences.edit().remove("activity_pending_v1").putLong("activity_next_sequence_v1", base + 1L).commit();
        // The current session is dropped; if a MainActivity is still started, a new session begins
        // right away with a fresh session_start.
        ActivityTracker.sessionId = null;
        if(ActivityTracker.activeActivityCount > 0) {
            startSession();
        }
    }

    // Adds the time since the last tick, capped at 5 s, while the app was active within the last 2 minutes.
    public static void accumulateActiveTime(long now) {
        long lastTick = ActivityTracker.lastTickTime;
        if(lastTick == 0L) {
            ActivityTracker.lastTickTime = now;
            return;
        }
        // Example: lastTick 1000 and now 9000 give 8000, which is capped to 5000; a clock running
        // backwards gives 0. The cap keeps a long gap between ticks from being counted in full.
        long delta = RangesKt.coerceIn(now - lastTick, 0L, 5000L);
        if(ActivityTracker.sessionId != null && ActivityTracker.activeActivityCount > 0 && ActivityTracker.sessionActive) {
            long lastResume = ActivityTracker.lastResumeTime;
            // Time counts only within 120000 ms of the last resume mark; with lastResume at 10000,
            // a tick at 130001 adds nothing. lastTickTime still advances, so the skipped slice is
            // never counted later.
            if(lastResume > 0L && now - lastResume <= 120000L) {
                ActivityTracker.activeMillis += delta;
            }
        }
        ActivityTracker.lastTickTime = now;
    }

    // Sends up to 20 pending snapshots and handles the server's answer.
    public static void uploadPending() {
        try {
            Application app = ActivityTracker.application;
            if(app == null) {
                Intrinsics.throwUninitializedPropertyAccessException("app");
                throw null;
            }
            InstallationStore store = new InstallationStore(app, 0);
            Credential credential = store.getCredential(System.currentTimeMillis());
            // Without a stored credential nothing is sent, and the queue stays as it is.
            if(credential == null) {
                return;
            }
            Context context = ActivityTracker.application;
            if(context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("app");
                throw null;
            }
            SharedPreferences preferences = context.getSharedPreferences("affiliate_installation", Context.MODE_PRIVATE);
            List batch;
            // The queue is read under lock, but the request runs outside it, so new snapshots can
            // be appended while the request is in flight.
            synchronized(ActivityTracker.lock) {
                batch = CollectionsKt.take(parseSnapshots(preferences.getString("activity_pending_v1", null)), 20);
            }
            if(batch.isEmpty()) {
                return;
            }
            JSONObject payload = new JSONObject().put("installation_id", credential.installationPublicId);
            JSONArray snapshots = new JSONArray();
            Iterator iterator = batch.iterator();
            while(iterator.hasNext()) {
                snapshots.put(((ActivitySnapshot)iterator.next()).toJson());
            }
            String body = payload.put("snapshots", snapshots).toString();
            Charset charset = StandardCharsets.UTF_8;
            byte[] bytes = body.getBytes(charset);
            String url = Intrinsics.stringPlus(StringsKt.trimEnd(StringsKt.trim("").toString(), '/'), "/api/v1/app/activity");
            String token = credential.token;
            URLConnection urlConnection = URI.create(url).toURL().openConnection();
            HttpURLConnection connection = (HttpURLConnection)urlConnection;
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(15000);
            // Redirects are not followed, so a 3xx status falls into the final branch and is
            // thrown.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            // Fixed-length streaming sends exactly the byte count of the UTF-8 body, without
            // buffering the request.
            connection.setFixedLengthStreamingMode(bytes.length);
            int responseCode;
            String responseText;
            try {
                OutputStream outputStream = connection.getOutputStream();
                try {
                    outputStream.write(bytes);
                }
                catch(Throwable e) {
                    CloseableKt.closeFinally(outputStream, e);
                    throw e;
                }
                outputStream.close();
                responseCode = connection.getResponseCode();
                InputStream inputStream;
                // For an error status the body comes from getErrorStream, which may be null; a
                // missing body becomes an empty string, so the 422 check can still search it.
                if(200 <= responseCode && responseCode < 300) {
                    inputStream = connection.getInputStream();
                }
                else {
                    inputStream = connection.getErrorStream();
                }
                if(inputStream == null) {
                    responseText = null;
                }
                else {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                    try {
                        responseText = TextStreamsKt.readText(reader);
                    }
                    catch(Throwable e) {
                        CloseableKt.closeFinally(reader, e);
                        throw e;
                    }
                    reader.close();
                }
                if(responseText == null) {
                    responseText = "";
                }
            }
            catch(Throwable e) {
                // The connection is disconnected on both the failure path and the normal path.
                connection.disconnect();
                throw e;
            }
            connection.disconnect();
            // Success removes only the sent batch, and only if it still sits at the head of the
            // queue.
            if(200 <= responseCode && responseCode < 300) {
                synchronized(ActivityTracker.lock) {
                    acknowledgeSnapshots(batch);
                }
            }
            else if(responseCode == 401) {
                synchronized(store) {
                    store.preferences.edit().remove("credential_v1").apply();
                }
                AtomicBoolean registering = AffiliateActivator.activationStarted;
                Context appContext = ActivityTracker.application;
                if(appContext == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("app");
                    throw null;
                }
                CoroutineScope taskScope = ActivityTracker.scope;
                if(taskScope == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scope");
                    throw null;
                }
                Context applicationContext = appContext.getApplicationContext();
                BuildersKt.launch(taskScope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new InstallationTask(applicationContext, null, 0));
            }
            else if(responseCode == 422 && StringsKt.contains(responseText, "activity_event_time_invalid", false)) {
                synchronized(ActivityTracker.lock) {
                    resetPendingQueue();
                }
            }
            else {
                // A 409 only logs a warning and leaves the queue untouched; any other status
                // throws, and the queue again stays unchanged.
                if(responseCode != 409) {
                    throw new IllegalStateException("Activity HTTP " + responseCode);
                }
                Log.w("AffiliateActivity",
                        "\u8054\u76df Activity \u5e8f\u53f7\u6216\u5e42\u7b49\u72b6\u6001\u51b2\u7a81\uff0c\u4fdd\u7559\u672c\u5730\u961f\u5217\u7b49\u5f85\u670d\u52a1\u7aef\u6392\u67e5");
            }
            // After a success, any remaining entries (more than 20 were queued, or some were added
            // during the request) trigger another flush.
            if(200 <= responseCode && responseCode < 300
                    && !parseSnapshots(preferences.getString("activity_pending_v1", null)).isEmpty()) {
                scheduleFlush();
            }
        }
        catch(Throwable thrown) {
            // Rethrows the original exception, checked ones included, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Creation, destruction, pause, resume and state saving are not tracked; these callbacks only
     * check their arguments.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activity.getClass();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activity.getClass();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activity.getClass();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activity.getClass();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        activity.getClass();
        bundle.getClass();
    }

    /**
     * Only MainActivity is counted. The first start (count 0 to 1) begins a session under lock,
     * and the flush is requested after the lock is released.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        activity.getClass();
        if(!(activity instanceof MainActivity)) {
            return;
        }
        boolean sessionStarted;
        synchronized(ActivityTracker.lock) {
            int previousCount = ActivityTracker.activeActivityCount;
            ActivityTracker.activeActivityCount = previousCount + 1;
            sessionStarted = previousCount == 0;
            if(sessionStarted) {
                startSession();
            }
        }
        if(sessionStarted) {
            scheduleFlush();
        }
    }

    /**
     * When the last MainActivity stops and a session exists, the final time slice is credited, a
     * forced session_end snapshot is queued, the session id is cleared, and a flush is requested
     * outside the lock. Extra stops never push the count below zero.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        activity.getClass();
        if(!(activity instanceof MainActivity)) {
            return;
        }
        boolean sessionEnded;
        synchronized(ActivityTracker.lock) {
            int previousCount = ActivityTracker.activeActivityCount;
            ActivityTracker.activeActivityCount = (previousCount - 1 < 0 ? 0 : previousCount - 1);
            sessionEnded = ActivityTracker.activeActivityCount == 0 && ActivityTracker.sessionId != null;
            if(sessionEnded) {
                long now = SystemClock.elapsedRealtime();
                accumulateActiveTime(now);
                recordEvent("session_end", true);
                ActivityTracker.sessionId = null;
            }
        }
        if(sessionEnded) {
            scheduleFlush();
        }
    }

    /**
     * The unchecked generic cast lets any Throwable escape without the caller declaring checked
     * exceptions.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
