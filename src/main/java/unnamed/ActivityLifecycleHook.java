/*
 * Hands every newly created activity to ActivityTracer.trace; a null activity throws before
 * tracing.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityLifecycleHook extends ActivityLifecycleCallbacksAdapter {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activity.getClass();
        int i = TraceState.ENABLED;
        ActivityTracer.trace(activity);
    }
}
