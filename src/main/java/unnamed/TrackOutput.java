package unnamed;

/**
 * Takes the samples of one track an extractor found.
 */
public interface TrackOutput {
}
