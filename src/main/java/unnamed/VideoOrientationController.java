package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Follows a fullscreen page video while active (CallbackDispatcher2 kind 13): keeps the last state
 * the page reported, hands each state to onState, and turns the screen to landscape once, for the
 * first landscape video, unless the orientation is locked.
 */
public final class VideoOrientationController {
    public boolean active;
    public VideoState lastState = VideoState.EMPTY;
    public boolean orientationLocked;
    public boolean autoRotated;
    public OrientationHost orientationHost;
    /** Told every reported state (the fullscreen controls follow it); null when nothing listens. */
    public Function1 onState;

    public void applyState(VideoState state) {
        if (onState != null) {
            onState.invoke(state);
        }
    }
}
