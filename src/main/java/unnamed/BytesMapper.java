package unnamed;

/**
 * Maps a value to its bytes.
 */
public interface BytesMapper {
    Object apply(Object value);
}
