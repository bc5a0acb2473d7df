/*
 * Runnable that carries one of three callback deliveries, chosen by kind, and performs it when
 * run. Kind 0 passes value as an index to a reader's listener. Kind 1 notifies a list of init
 * listeners of success or failure. Any other kind passes value to a state receiver.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final int value;

    public CallbackTask(Object payload, int value, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.value = value;
    }

    /**
     * Always builds a kind-1 task; the error argument is not stored.
     */
    public CallbackTask(List initCallbacks, int value, Throwable error) {
        this.kind = 1;
        Preconditions2.requireNonNull(initCallbacks, "initCallbacks cannot be null");
        // The ArrayList copy keeps later changes to the caller's list out of what run notifies.
        this.payload = new ArrayList(initCallbacks);
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Reader2 reader2 = (Reader2) this.payload;
                // The listener may be absent, and then the index is dropped silently.
                IndexCallback callback = (IndexCallback) reader2.listener;
                if (callback != null) {
                    callback.onIndex(this.value);
                    return;
                }
                return;
            case 1:
                ArrayList arrayList = (ArrayList) this.payload;
                int size = arrayList.size();
                int i = this.value;
                int i2 = 0;
                // Only value 1 counts as success; 0, 2 or any other number makes every listener
                // get onFailed.
                if (i != 1) {
                    while (i2 < size) {
                        ((InitListener) arrayList.get(i2)).onFailed();
                        i2++;
                    }
                    return;
                }
                while (i2 < size) {
                    ((InitListener) arrayList.get(i2)).onInitialized();
                    i2++;
                }
                return;
            // Covers every kind other than 0 and 1, for example 2, so the payload must be a
            // StateReceiver or the cast throws ClassCastException.
            default:
                ((StateReceiver) this.payload).onState(this.value);
                return;
        }
    }
}
