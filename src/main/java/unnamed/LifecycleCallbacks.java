/*
 * Activity lifecycle callbacks whose behavior is chosen by an int kind fixed at construction. Kind
 * 0, the shared DEFAULT, acts only on resume: it resets EchDaemonService.failureCount and posts an
 * ActivityTask onto the decor view. Any other kind calls PauseTracker.notifyPaused on pause and,
 * on start, removes the window-insets listeners from the content view and its parent. The
 * remaining callbacks only check their arguments.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import com.renviro.app.ech.EchDaemonService;

public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public static final LifecycleCallbacks DEFAULT;

    public final int kind;

    static {
        DEFAULT = new LifecycleCallbacks(0);
    }
    public LifecycleCallbacks(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        switch (this.kind) {
            case 0:
                // getClass() serves as a null check: a null activity throws NullPointerException,
                // and the same pattern opens every callback here.
                activity.getClass();
                break;
            default:
                activity.getClass();
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        switch (this.kind) {
            case 0:
                activity.getClass();
                break;
            default:
                activity.getClass();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        switch (this.kind) {
            case 0:
                activity.getClass();
                break;
            default:
                activity.getClass();
                PauseTracker.notifyPaused();
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        switch (this.kind) {
            // default is listed before case 0 and breaks; case 0 is last, so it needs no break.
            default: {
                activity.getClass();
                break;
            }
            case 0: {
                activity.getClass();
                EchDaemonService.failureCount.set(0);
                // Posting defers the ActivityTask built with 1 to the decor view's message queue
                // instead of running it inside the resume callback.
                activity.getWindow().getDecorView().post(new ActivityTask(activity, 1));
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        switch (this.kind) {
            case 0:
                activity.getClass();
                // The bundle is null-checked too, so a null saved-state bundle throws here.
                bundle.getClass();
                break;
            default:
                activity.getClass();
                bundle.getClass();
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        switch (this.kind) {
            case 0: {
                activity.getClass();
                break;
            }
            default: {
                activity.getClass();
                // Drop the insets listeners on the content view and its parent.
                View contentView = activity.findViewById(android.R.id.content);
                // Without a content view there is nothing to clear, so the callback stops.
                if (contentView == null) break;
                contentView.setOnApplyWindowInsetsListener(null);
                ViewParent viewParent = contentView.getParent();
                View parentView = null;
                // getParent returns a ViewParent, which may be null or not a View; only a View
                // parent has its listener cleared.
                if (viewParent instanceof View) {
                    parentView = (View)viewParent;
                }
                if (parentView == null) break;
                parentView.setOnApplyWindowInsetsListener(null);
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        switch (this.kind) {
            case 0: {
                activity.getClass();
                break;
            }
            default:
                activity.getClass();
        }
    }
}
