/*
 * Abstract broadcast receiver base with a process-wide SparseArray of pending callbacks, keyed by
 * int, plus the next key.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.util.SparseArray;

public abstract class CallbackReceiver extends BroadcastReceiver {
    public static final SparseArray pendingCallbacks = new SparseArray<>();
    public static int nextRequestCode = 1;
}
