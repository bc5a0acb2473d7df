/*
 * Immutable-style group of metadata entries tied to one presentation time in microseconds.
 * Constructors that take no time store -9223372036854775807, which toString treats as no time and
 * omits. The entries array is kept as given, not copied, so a caller sharing that array sees the
 * same contents.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class TimedEntries {

    public final long presentationTimeUs;
    public final MetadataEntry[] entries;

    public TimedEntries(long presentationTimeUs, MetadataEntry... entries) {
        this.presentationTimeUs = presentationTimeUs;
        this.entries = entries;
    }

    public TimedEntries(MetadataEntry... entries) {
        this(-9223372036854775807L, entries);
    }

    /**
     * Delegates to the entries-only constructor, so the time is always -9223372036854775807.
     */
    public TimedEntries(List list) {
        this((MetadataEntry[]) list.toArray(new MetadataEntry[0]));
    }

    /**
     * Builds a new array rather than changing this one, and keeps this presentation time. For
     * example, 2 existing entries plus 3 new ones give a 5-element array with the originals at
     * positions 0-1 and the new ones at 2-4. With no new entries, this same object is returned.
     */
    public final TimedEntries withAppended(MetadataEntry... newEntries) {
        if (newEntries.length == 0) {
            return this;
        }
        String tag = LogTag.TAG;
        MetadataEntry[] current = this.entries;
        Object[] combined = Arrays.copyOf(current, current.length + newEntries.length);
        System.arraycopy(newEntries, 0, combined, current.length, newEntries.length);
        MetadataEntry[] merged = (MetadataEntry[]) combined;
        return new TimedEntries(this.presentationTimeUs, merged);
    }

    /**
     * A null argument returns this unchanged. Otherwise the other object's entries are appended
     * and its presentation time is ignored.
     */
    public final TimedEntries withAppendedFrom(TimedEntries other) {
        if (other == null) {
            return this;
        }
        return withAppended(other.entries);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Exact class comparison means instances of any other class never compare equal. Entries
        // are compared element by element, in order.
        if (other == null || TimedEntries.class != other.getClass()) {
            return false;
        }
        TimedEntries timedEntries = (TimedEntries) other;
        return Arrays.equals(this.entries, timedEntries.entries) && this.presentationTimeUs == timedEntries.presentationTimeUs;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.presentationTimeUs) + (Arrays.hashCode(this.entries) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("entries=");
        builder.append(Arrays.toString(this.entries));
        long presentationTimeUs = this.presentationTimeUs;
        String suffix;
        if (presentationTimeUs == -9223372036854775807L) {
            suffix = "";
        } else {
            suffix = ", presentationTimeUs=" + presentationTimeUs;
        }
        builder.append(suffix);
        return builder.toString();
    }
}
