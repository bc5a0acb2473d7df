/*
 * Adapts the platform WindowInsetsAnimation callback to an InsetsListener and keeps one
 * InsetsAnimationState per live animation in animationStates. Each callback looks up or creates
 * that state through stateFor. onProgress copies the current fraction of each running animation
 * into its state before calling the listener. onEnd forwards the state one last time and then
 * drops it.
 */
package unnamed;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Forwards platform window insets animation callbacks to an {@link InsetsListener}.
 */
public final class InsetsAnimationCallback extends WindowInsetsAnimation.Callback {
    public final InsetsListener callback;
    public ArrayList<InsetsAnimationState> animationList;
    public List<InsetsAnimationState> animationsView;
    public final HashMap<WindowInsetsAnimation, InsetsAnimationState> animationStates = new HashMap<>();

    public InsetsAnimationCallback(InsetsListener callback) {
        super(0);
        this.callback = callback;
    }

    /**
     * Creates a state the first time an animation is seen and wraps it in AnimationCompat, so any
     * callback, even one arriving before onPrepare, gets the same state object.
     */
    public final InsetsAnimationState stateFor(WindowInsetsAnimation animation) {
        InsetsAnimationState state = animationStates.get(animation);
        if (state == null) {
            state = new InsetsAnimationState(0, null, 0L);
            state.compat = new AnimationCompat(animation);
            animationStates.put(animation, state);
        }
        return state;
    }

    @Override
    public final void onEnd(WindowInsetsAnimation animation) {
        callback.onEnd(stateFor(animation));
        // Removed only after the listener returns, so the listener still receives the stored state
        // during onEnd.
        animationStates.remove(animation);
    }

    @Override
    public final void onPrepare(WindowInsetsAnimation animation) {
        callback.onPrepare(stateFor(animation));
    }

    @Override
    public final WindowInsets onProgress(WindowInsets windowInsets, List<WindowInsetsAnimation> list) {
        // The list and its read-only view are created once and then cleared on later frames, so
        // the view passed to the listener is the same object on every call.
        if (animationList == null) {
            animationList = new ArrayList<>(list.size());
            animationsView = Collections.unmodifiableList(animationList);
        } else {
            animationList.clear();
        }

        // Walks the platform list backwards, so the listener sees the animations in reverse order;
        // for example, [a, b, c] arrives as [c, b, a].
        for (int i = list.size() - 1; i >= 0; ) {
            WindowInsetsAnimation animationRef = list.get(i);
            InsetsAnimationState state = stateFor(animationRef);
            float fraction = animationRef.getFraction();
            state.compat.setFraction(fraction);
            animationList.add(state);
            --i;
        }

        WindowInsetsCompat insets = WindowInsetsCompat.fromWindowInsets(windowInsets, null);
        // The listener receives the unmodifiable view, and the insets it returns are converted
        // back into platform WindowInsets.
        return callback.onProgress(insets, animationsView).toWindowInsets();
    }

    @Override
    public final WindowInsetsAnimation.Bounds onStart(
        WindowInsetsAnimation windowInsetsAnimation, WindowInsetsAnimation.Bounds bounds) {
        InsetsAnimationState state = stateFor(windowInsetsAnimation);
        BoundsPair boundsCompat = new BoundsPair(bounds);
        // The listener may replace the bounds, so the returned pair is used rather than the one
        // built from the platform bounds.
        boundsCompat = callback.onStart(state, boundsCompat);
        BoundsConverter.ensureAvailable();
        return BoundsConverter.toPlatform(boundsCompat.lower.toInsets(), boundsCompat.upper.toInsets());
    }
}
