package unnamed;

/**
 * Maps a value to a byte-array value.
 */
public interface ByteArrayFunction {
    Object apply(Object value);
}
