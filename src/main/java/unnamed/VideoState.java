package unnamed;

/**
 * What the page reports about its playing video (CallbackDispatcher2 kind 14 parses it): whether
 * there is one, paused, position and length in seconds, playback rate and the video's size.
 */
public final class VideoState {
    public static final VideoState EMPTY = new VideoState(false, true, 0.0d, 0.0d, 1.0d, 0, 0);

    public final boolean hasVideo;
    public final boolean paused;
    public final double currentTime;
    public final double duration;
    public final double playbackRate;
    public final int videoWidth;
    public final int videoHeight;

    public VideoState(boolean hasVideo, boolean paused, double currentTime, double duration, double playbackRate, int videoWidth, int videoHeight) {
        this.hasVideo = hasVideo;
        this.paused = paused;
        this.currentTime = currentTime;
        this.duration = duration;
        this.playbackRate = playbackRate;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }
}
