/*
 * Applies a target visibility to a view when an animation or transition ends, and suppresses
 * layout of the view's parent in the meantime. The constructor turns suppression on; a normal or
 * forward end applies the visibility, invalidates the parent and lifts suppression. A cancel sets
 * a flag, so the end skips the visibility change but still lifts suppression. pause and resume
 * switch between the final visibility and 0, toggling suppression to match.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter implements TransitionCallbacks {
    public final int visibility;

    public final ViewGroup parent;
    public final View target;
    public final boolean suppressible;
    public boolean layoutSuppressed;
    public boolean cancelled;
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onTransitionStart(ViewTransition transition) {
    }

    @Override
    public void onTransitionCancel(ViewTransition transition) {
    }

    public VisibilityAnimatorListener(View target, int visibility) {

        this.cancelled = false;
        this.target = target;
        this.visibility = visibility;
        // The parent must be a ViewGroup or null; any other ViewParent type throws
        // ClassCastException, and a null parent disables suppression and invalidation.
        this.parent = (ViewGroup) target.getParent();
        this.suppressible = true;
        // Runs last because setLayoutSuppressed reads parent and suppressible, which would still
        // be null and false if they were assigned later.
        this.setLayoutSuppressed(true);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if(!this.cancelled) {
            VisibilityHelper.apply(this.target, this.visibility);
            if(this.parent != null) {
                this.parent.invalidate();
            }
        }

        this.setLayoutSuppressed(false);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    @Override
    public void onAnimationStart(Animator animator, boolean reverse) {
        // Only a reversed run applies 0 at start; a forward start changes nothing.
        if(reverse) {
            VisibilityHelper.apply(this.target, 0);
            if(this.parent != null) {
                this.parent.invalidate();
            }
        }

    }

    @Override
    public void onAnimationEnd(Animator animator, boolean reverse) {
        // Reverse ends are ignored, leaving the view as the reversed start set it and suppression
        // still on.
        if(!reverse) {
            if(!this.cancelled) {
                VisibilityHelper.apply(this.target, this.visibility);
                if(this.parent != null) {
                    this.parent.invalidate();
                }
            }

            this.setLayoutSuppressed(false);
        }
    }

    @Override
    public void onTransitionEnd(ViewTransition transition) {
        transition.removeListener(this);
    }

    @Override
    public void pause() {
        this.setLayoutSuppressed(false);
        if(!this.cancelled) {
            VisibilityHelper.apply(this.target, this.visibility);
        }
    }

    @Override
    public void resume() {
        this.setLayoutSuppressed(true);
        if(!this.cancelled) {
            VisibilityHelper.apply(this.target, 0);
        }
    }

    public void setLayoutSuppressed(boolean suppressed) {
        // Acts only on a real change with a parent present, so repeated calls with the same value
        // do not reach LayoutSuppressor.
        if(this.suppressible && this.layoutSuppressed != suppressed && this.parent != null) {
            this.layoutSuppressed = suppressed;
            LayoutSuppressor.suppressLayout(this.parent, suppressed);
        }

    }
}
