/*
 * Holds an Intent as a PendingAction, to be acted on when perform is called.
 */
package unnamed;

import android.content.Intent;

public final class IntentLaunchTask extends PendingAction {

    public final Intent intent;

    public IntentLaunchTask(Intent intent, TaskHost host) {
        this.intent = intent;
    }

    @Override // unnamed.PendingAction
    public final void perform() {
        if (this.intent != null) {
            throw null;
        }
    }
}
