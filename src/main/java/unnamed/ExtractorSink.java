package unnamed;

/**
 * Receives what an extractor finds in a media stream: its tracks, the end of the track list and
 * the seek map.
 */
public interface ExtractorSink {
    TrackOutput track(int id, int type);

    void endTracks();

    void seekMap(SeekMap seekMap);
}
