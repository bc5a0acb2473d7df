package unnamed;

import android.view.MotionEvent;

public abstract class MotionEventSources {
  /** Returns whether the event's source includes every bit of {@code sourceBit}. */
  public static boolean hasSource(MotionEvent event, int sourceBit) {
    // Every bit must be set: a two-bit mask needs both, and a zero mask always returns true.
    return (event.getSource() & sourceBit) == sourceBit;
  }
}
