/*
 * Continuation for MainActivity.loadMenuItems. Each resume stores the value in result, sets
 * label's top bit, and calls loadMenuItems again with this object, which carries the state it
 * needs to continue.
 */
package unnamed;

import com.renviro.app.MainActivity;

public final class MainActivityContinuation extends Continuation2 {
    public final MainActivity activity;
    public Object result;
    public int label;

    public MainActivityContinuation(MainActivity activity, Continuation2 completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.activity.loadMenuItems(this);
    }
}
