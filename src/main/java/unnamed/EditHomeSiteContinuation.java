/*
 * Continuation for EditHomeSiteActivity.updateSite: it stores the resumed result, sets the sign
 * bit of label to mark a resume, and calls updateSite again with itself to continue the suspended
 * call.
 */
package unnamed;

import com.renviro.app.ui.EditHomeSiteActivity;

public final class EditHomeSiteContinuation extends Continuation2 {
    public Object result;
    public int label;
    public final EditHomeSiteActivity activity;

    public EditHomeSiteContinuation(EditHomeSiteActivity activity, Continuation2 continuation2) {
        super(continuation2);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        int ignored = EditHomeSiteActivity.counter;
        return this.activity.updateSite(null, null, this);
    }
}
