package unnamed;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

/** The back-off clock: elapsed realtime in milliseconds, which wall-clock changes do not move. */
public final class ClockFunction implements Function0<Long> {
    public final int id;

    public ClockFunction(int id) {
        this.id = id;
    }

    @Override
    public Long invoke() {
        return SystemClock.elapsedRealtime();
    }
}
