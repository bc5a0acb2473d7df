/*
 * A value class over four lists (sources, shelf, history, origins) that takes equality, hashing
 * and its text form from all four.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BootSnapshot {
    public final List sources;
    public final List shelf;
    public final List history;
    public final List origins;

    public BootSnapshot(List sources, List shelf, List history, List origins) {
        this.sources = sources;
        this.shelf = shelf;
        this.history = history;
        this.origins = origins;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BootSnapshot)) {
            return false;
        }
        BootSnapshot bootSnapshot = (BootSnapshot) obj;
        if (!Intrinsics.areEqual(this.sources, bootSnapshot.sources)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.shelf, bootSnapshot.shelf)) {
            return false;
        }
        if (Intrinsics.areEqual(this.history, bootSnapshot.history)) {
            return Intrinsics.areEqual(this.origins, bootSnapshot.origins);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the four list hashes through HashCodes.mix with the multiplier 31, so snapshots
        // that are equal give the same hash. sources and origins must not be null here, since
        // their hashCode is called directly.
        return this.origins.hashCode() + HashCodes.mix(HashCodes.mix(this.sources.hashCode() * 31, 31, this.shelf), 31, this.history);
    }

    @Override
    public final String toString() {
        return "BootSnapshot(sources=" + this.sources + ", shelf=" + this.shelf + ", history=" + this.history + ", origins=" + this.origins + ")";
    }
}
