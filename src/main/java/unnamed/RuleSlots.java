package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Two slots for one compiled rule kind: current holds the compiled set, cached anything derived
 * from it (cleared whenever current is replaced).
 */
public final class RuleSlots {
    public final AtomicReference current = new AtomicReference(null);
    public final AtomicReference cached = new AtomicReference(null);
}
