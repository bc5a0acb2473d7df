package unnamed;

/**
 * The step of a data class's hashCode: adds a field's hash (0 for null) and multiplies by the
 * factor.
 */
public final class HashCodes {
    private HashCodes() {
    }

    public static int mix(int hash, int factor, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * factor;
    }
}
