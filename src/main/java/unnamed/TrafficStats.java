/*
 * Keeps upload and download byte counts from a stream of cumulative samples. Per-session deltas
 * are added to today's and all-time totals, and today's pair is reset when the date string
 * changes. Changes are batched into SharedPreferences writes. All updates run under one lock, and
 * nothing is written until prefs holds a SharedPreferences instance. snapshot reports the session,
 * today and total figures after applying any date change.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public abstract class TrafficStats {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Until set, persist returns without writing.
     */
    public static final AtomicReference prefs = new AtomicReference(null);

    public static final AtomicLong todayUp = new AtomicLong(0L);
    public static final AtomicLong todayDown = new AtomicLong(0L);
    public static final AtomicLong totalUp = new AtomicLong(0L);
    public static final AtomicLong totalDown = new AtomicLong(0L);

    public static final AtomicLong baseUp = new AtomicLong(0L);
    public static final AtomicLong baseDown = new AtomicLong(0L);
    public static final AtomicLong lastStartedAt = new AtomicLong(0L);
    public static final AtomicLong lastUp = new AtomicLong(0L);
    public static final AtomicLong lastDown = new AtomicLong(0L);
    public static final AtomicLong offsetUp = new AtomicLong(0L);
    public static final AtomicLong offsetDown = new AtomicLong(0L);
    public static final AtomicReference todayDate = new AtomicReference("");
    /**
     * Pending changes since the last write; accumulate persists once this reaches 2.
     */
    public static final AtomicInteger eventCount = new AtomicInteger(0);

    /**
     * Elapsed-realtime time of the last write, 0 until the first; while it is 0, a single pending
     * change is never written on time alone.
     */
    public static final AtomicLong lastCommitTime = new AtomicLong(0L);
    public static final Object lock = new Object();

    /**
     * Source of the current date string. rollOverDate compares its result with todayDate by
     * equality.
     */
    public static volatile DateProvider dateSupplier = new DateProvider(27);

    public static void accumulate(TrafficSample event) {
        Object object = lock;
        synchronized (object) {
            long delta;
            long delta2;
            TrafficStats.rollOverDate();
            // A new session or counters that went backwards restart the baseline.
            if (lastStartedAt.get() != event.startedAt || event.rawUp < lastUp.get() || event.rawDown < lastDown.get()) {
                lastStartedAt.set(event.startedAt);
                lastUp.set(0L);
                lastDown.set(0L);
                offsetUp.set(0L);
                offsetDown.set(0L);
            }
            // With last 1000 and raw 1500, 500 is added to today's and total counts; the floor at
            // 0 keeps a delta from ever subtracting.
            long deltaUp = (delta = event.rawUp - lastUp.get()) < 0L ? 0L : delta;
            long deltaDown = (delta2 = event.rawDown - lastDown.get()) < 0L ? 0L : delta2;
            lastUp.set(event.rawUp);
            lastDown.set(event.rawDown);
            // Recorded for snapshot, which reports these minus the offsets.
            baseUp.set(event.rawUp);
            baseDown.set(event.rawDown);
            if (deltaUp > 0L || deltaDown > 0L) {
                todayUp.addAndGet(deltaUp);
                todayDown.addAndGet(deltaDown);
                totalUp.addAndGet(deltaUp);
                totalDown.addAndGet(deltaDown);
            }
            // Every sample counts as a pending change, even one adding nothing. rollOverDate adds
            // one more when the date changes.
            eventCount.incrementAndGet();
            // Persist after two pending changes, or once 4 seconds have passed since the last write.
            block6: {
                // Breaking out of block5 persists; breaking out of block6 skips the write, as with
                // one pending change while lastCommitTime is still 0.
                block5: {
                    if (eventCount.get() >= 2) break block5;
                    long lastTime = lastCommitTime.get();
                    if (lastTime <= 0L) break block6;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastTime < 4000L) break block6;
                }
                TrafficStats.eventCount.set(0);
                lastCommitTime.set(SystemClock.elapsedRealtime());
                TrafficStats.persist(false);
            }
        }
    }

    /**
     * Writes pending changes now; force writes even with none pending and uses a blocking commit.
     */
    public static void flush(boolean force) {
        Object object = lock;
        synchronized (object) {
            if (eventCount.get() == 0 && !force) {
                return;
            }
            eventCount.set(0);
            lastCommitTime.set(SystemClock.elapsedRealtime());
            TrafficStats.persist(force);
        }
    }

    public static void persist(boolean sync) {
        SharedPreferences p = (SharedPreferences)prefs.get();
        if (p == null) {
            return;
        }
        // Saves today's date and counters, the totals, and the session baseline values under fixed
        // keys.
        SharedPreferences.Editor editor = p.edit().putLong("today_up", TrafficStats.todayUp.get()).putLong("today_down", TrafficStats.todayDown.get()).putString("today_date", (String)todayDate.get()).putLong("total_up", TrafficStats.totalUp.get()).putLong("total_down", TrafficStats.totalDown.get()).putLong("last_started_at", TrafficStats.lastStartedAt.get()).putLong("last_up", TrafficStats.lastUp.get()).putLong("last_down", TrafficStats.lastDown.get()).putLong("offset_up", TrafficStats.offsetUp.get()).putLong("offset_down", TrafficStats.offsetDown.get());
        // commit blocks until written while apply queues the write; only flush with force asks for
        // commit.
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void rollOverDate() {
        // Called from accumulate and snapshot while lock is held.
        String current = (String)dateSupplier.invoke();
        if (kotlin.jvm.internal.Intrinsics.areEqual(TrafficStats.todayDate.get(), current)) {
            return;
        }
        String previous = (String)todayDate.get();
        previous.getClass();
        // A new day resets today's counters, unless no date was recorded yet.
        if (previous.length() > 0) {
            todayUp.set(0L);
            todayDown.set(0L);
        }
        todayDate.set(current);
        // A date change counts as a pending change, so an accumulate call that sees a new date
        // always writes.
        eventCount.incrementAndGet();
    }

    /**
     * Session counts are the last raw values minus the offsets, floored at 0. For example,
     * baseUp 5000 with offsetUp 1200 gives 3800.
     */
    public static TrafficSnapshot snapshot() {
        Object object = lock;
        synchronized (object) {
            TrafficStats.rollOverDate();
            long deltaUp = baseUp.get() - offsetUp.get();
            if (deltaUp < 0L) {
                deltaUp = 0L;
            }
            long deltaDown = baseDown.get() - offsetDown.get();
            if (deltaDown < 0L) {
                deltaDown = 0L;
            }
            return new TrafficSnapshot(deltaUp, deltaDown, todayUp.get(), todayDown.get(), totalUp.get(), totalDown.get());
        }
    }
}
