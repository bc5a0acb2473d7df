/*
 * Drives a linear indeterminate progress indicator by animating its own animationFraction
 * property. An endlessly repeating animator runs from 0 to 1 every durationScale × 1800 ms. A
 * one-shot complete animator runs from completeFraction to 1. ensureAnimators creates both lazily,
 * and start and refreshDuration call it before touching them. Four interpolators are loaded from
 * resources when the animator is constructed.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.renviro.browser.R;

import java.util.ArrayList;

public final class LinearIndeterminateAnimator extends IndicatorAnimatorDelegate {
    public static final int[] START_OFFSETS = {533, 567, 850, 750};
    public static final int[] END_OFFSETS = {1267, 1000, 333, 0};
    /**
     * Property that both animators set on this object.
     */
    public static final AnimationProperty
            ANIMATION_FRACTION =
            new AnimationProperty("animationFraction", Float.class, 7);
    public final LinearIndicatorSpec spec;
    public ObjectAnimator indeterminateAnimator;
    public ObjectAnimator completeAnimator;
    public final Interpolator[] interpolators;
    /**
     * Reset to 0 by resetSegments, together with the segment colours.
     */
    public int segmentIndex = 0;
    /**
     * Starting point for the complete animator in restartIfVisible. The remaining duration is
     * derived from it.
     */
    public float completeFraction;
    public boolean restartPending;
    public IndicatorCallback callback = null;


    public LinearIndeterminateAnimator(Context context, LinearIndicatorSpec spec) {
        super(2);
        this.spec = spec;

        interpolators = new Interpolator[]{
                AnimationUtils.loadInterpolator(
                        context, R.anim.linear_indeterminate_line1_head_interpolator),
                AnimationUtils.loadInterpolator(
                        context, R.anim.linear_indeterminate_line1_tail_interpolator),
                AnimationUtils.loadInterpolator(
                        context, R.anim.linear_indeterminate_line2_head_interpolator),
                AnimationUtils.loadInterpolator(
                        context, R.anim.linear_indeterminate_line2_tail_interpolator)
        };
    }

    public void ensureAnimators() {
        if (indeterminateAnimator == null) {
            indeterminateAnimator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION, 0f, 1f);
            // With durationScale 1.0 a cycle lasts 1800 ms, and with 0.5 it lasts 900 ms. A null
            // interpolator means linear timing.
            indeterminateAnimator.setDuration((long) (spec.durationScale * 1800.0f));
            indeterminateAnimator.setInterpolator(null);
            indeterminateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            indeterminateAnimator.addListener(new IndicatorCycleListener(this, 0));
        }

        if (completeAnimator == null) {
            // With a single value, the animator runs from the property's current value to 1.
            completeAnimator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION, 1f);
            completeAnimator.setDuration((long) (spec.durationScale * 1800.0f));
            completeAnimator.setInterpolator(null);
            completeAnimator.addListener(new IndicatorCycleListener(this, 1));
        }
    }


    @Override
    public void start() {
        ensureAnimators();
        // Segments are reset before the loop starts, so every cycle begins with the first
        // indicator colour.
        resetSegments();
        indeterminateAnimator.start();
    }

    @Override
    public void stopAnimation() {
        if (indeterminateAnimator != null) {
            indeterminateAnimator.cancel();
        }
    }

    @Override
    public void setCallback(IndicatorCallback animationCallback) {
        callback = animationCallback;
    }

    @Override
    public void clearCallback() {
        callback = null;
    }

    public void resetSegments() {
        segmentIndex = 0;
        // Every active segment gets indicatorColors[0], so the colour array must not be empty.
        ArrayList segments = (ArrayList) activeIndicators;
        for (Object segment : segments) {
            ((ActiveIndicator) segment).color = spec.indicatorColors[0];
        }
    }


    @Override
    public void refreshDuration() {
        ensureAnimators();

        // Also overwrites the shortened duration that restartIfVisible may have set on the
        // complete animator.
        indeterminateAnimator.setDuration((long) (spec.durationScale * 1800.0f));
        completeAnimator.setDuration((long) (spec.durationScale * 1800.0f));
        resetSegments();
    }

    @Override
    public void restartIfVisible() {
        // Does nothing before the animators exist or while the complete animator is already
        // running.
        if (completeAnimator == null || completeAnimator.isRunning()) {
            return;
        }
        stopAnimation();
        // The looping animator is always cancelled, but the finishing run starts only if the
        // drawable is visible.
        if (((IndicatorDrawable) drawable).isVisible()) {
            float remainingFraction = 1 - completeFraction;
            completeAnimator.setFloatValues(completeFraction, 1);
            // The duration is proportional to what remains. completeFraction 0.25 at scale 1
            // gives 0.75 × 1800 = 1350 ms.
            completeAnimator.setDuration((long) (spec.durationScale * 1800f * remainingFraction));
            completeAnimator.start();
        }
    }
}
