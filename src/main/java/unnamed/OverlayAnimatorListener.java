/*
 * Keeps an overlay view in a host's ViewGroupOverlay while an animation or transition runs, and
 * tags the anchor view with it under save_overlay_view. The animator callbacks add the view on a
 * reversed start and remove it on a forward end. Pausing takes the view out and resuming puts it
 * back. The transition callbacks detach this listener or remove the overlay.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renviro.browser.R;

public final class OverlayAnimatorListener extends AnimatorListenerAdapter implements TransitionCallback {
    public final OverlayCallback callback;
    public final View anchorView;
    public final ViewGroup overlayHost;
    public final View overlayView;
    /**
     * Starts true; removeOverlay sets it false and a reversed start sets it true again.
     */
    public boolean attached = true;

    public OverlayAnimatorListener(OverlayCallback callback, ViewGroup overlayHost, View overlayView, View anchorView) {
        this.callback = callback;
        this.overlayHost = overlayHost;
        this.overlayView = overlayView;
        this.anchorView = anchorView;
    }

    /**
     * Clears the anchor's tag, removes the view from the host overlay and marks it detached.
     */
    public final void removeOverlay() {
        this.anchorView.setTag(R.id.save_overlay_view, null);
        this.overlayHost.getOverlay().remove(this.overlayView);
        this.attached = false;
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean z) {
        if (!z) {
            removeOverlay();
        }
    }

    @Override
    public final void onAnimationPause(Animator animator) {
        // Pausing only removes the view; the tag and attached flag are left for resume.
        this.overlayHost.getOverlay().remove(this.overlayView);
    }

    @Override
    public final void onAnimationResume(Animator animator) {
        View view = this.overlayView;
        // A view that already has some other parent is not re-added; the callback is told instead.
        if (view.getParent() == null) {
            this.overlayHost.getOverlay().add(view);
        } else {
            this.callback.onOverlayDetached();
        }
    }

    @Override
    public final void onAnimationStart(Animator animator, boolean z) {
        if (z) {
            View anchorView = this.anchorView;
            View overlayView = this.overlayView;
            anchorView.setTag(R.id.save_overlay_view, overlayView);
            this.overlayHost.getOverlay().add(overlayView);
            this.attached = true;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        removeOverlay();
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onEnd(TransitionHandle transitionHandle) {
        transitionHandle.removeListener(this);
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume(TransitionHandle transitionHandle) {
        if (this.attached) {
            removeOverlay();
        }
    }

    @Override
    public final void onStart(TransitionHandle transitionHandle) {
    }
}
