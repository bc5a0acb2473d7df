/*
 * Runs an action on a target held only through a weak reference, so this callback does not keep
 * the target alive. Kind 0 holds an EditText and kind 1 holds an lg4. b acts for both kinds; a
 * acts only for kind 1.
 */
package unnamed;

import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Callback that acts on a weakly referenced target; {@code kind} tells which kind of target it holds.
 */
public final class WeakTargetAction extends h61 {
    /**
     * Fixed by whichever constructor ran: 0 for EditText, 1 for lg4.
     */
    public final int kind;
    public final WeakReference<?> target;

    public WeakTargetAction(EditText editText) {
        this.kind = 0;
        target = new WeakReference<>(editText);
    }

    public WeakTargetAction(lg4 listener) {
        this.kind = 1;
        target = new WeakReference<>(listener);
    }

    @Override
    public final void b() {
        switch (kind) {
            case 0:
                // get may return null once the EditText is collected; that null is passed to x61.a
                // unchecked.
                x61.a((EditText) target.get(), 1);
                return;
            default:
                lg4 listener = (lg4) target.get();
                // A listener that has been collected is skipped silently.
                if (listener != null) {
                    listener.c();
                }
        }
    }

    @Override
    public void a() {
        // Kind 0 does nothing here.
        switch (kind) {
            case 1:
                lg4 listener = (lg4) target.get();
                if (listener != null) {
                    listener.c();
                    return;
                }
                return;
            default:
        }
    }
}
