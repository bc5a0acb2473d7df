/*
 * Holds a profile number; describe turns any number into a readable label.
 */
package unnamed;

/**
 * An output's DynamicRangeProfiles value (STANDARD is 1).
 */
public final class DynamicRangeProfile {
    public final long value;

    public DynamicRangeProfile(long value) {
        this.value = value;
    }

    /**
     * For example, 4 gives "DynamicRangeProfile(4)".
     */
    public static String describe(long profile) {
        return profile == 1L ? "STANDARD" : "DynamicRangeProfile(" + profile + ")";
    }
}
