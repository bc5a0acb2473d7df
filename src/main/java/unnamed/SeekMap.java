package unnamed;

/**
 * Maps seek times of a media stream to byte positions.
 */
public interface SeekMap {
}
