/*
 * A continuation for MainActivity.mergeBookmarks. When resumed, it stores the incoming value in
 * result and sets the sign bit of state. It then calls mergeBookmarks again with itself as the
 * continuation and returns what that call gives.
 */
package unnamed;

import com.renviro.app.MainActivity;

import java.util.List;

public final class MainActivitySuspendContinuation extends Continuation2 {
    public int state;
    public List pendingList;
    public final MainActivity activity;
    public Object result;

    public MainActivitySuspendContinuation(MainActivity mainActivity, Continuation2 continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.state |= Integer.MIN_VALUE;
        int flags = MainActivity.NO_FLAGS;
        return this.activity.mergeBookmarks(null, this);
    }
}
