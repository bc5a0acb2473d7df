/*
 * Immutable pair of a result list and a flag saying whether it came from cache, with value
 * equality, hashing and a readable string form.
 */
package unnamed;

import java.util.List;

public final class BatchResult {
    public final List results;
    public final boolean fromCache;

    public BatchResult(List results, boolean fromCache) {
        // Dereferences results so that a null list fails here with a NullPointerException.
        results.getClass();
        this.results = results;
        this.fromCache = fromCache;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BatchResult)) return false;
        BatchResult otherResult = (BatchResult) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.results, otherResult.results)) return false;
        return this.fromCache == otherResult.fromCache;
    }

    public final int hashCode() {
        // Hash is the list hash times 31, plus 1231 when fromCache is true or 1237 when it is
        // false.
        int hash = this.results.hashCode() * 31;
        return hash + Boolean.hashCode(this.fromCache);
    }

    public final String toString() {
        return "Batch(results=" + this.results + ", fromCache=" + this.fromCache + ")";
    }
}
