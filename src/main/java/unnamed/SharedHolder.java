package unnamed;

/**
 * Holds one shared value.
 */
public final class SharedHolder {
    public Object value;
}
