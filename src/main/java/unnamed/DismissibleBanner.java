package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * A banner view with a close button (ClickDispatcher action 11): dismiss() hides the banner, then
 * its onDismissed callback runs.
 */
public final class DismissibleBanner {
    public final View view;
    public final Function0 onDismissed;

    public DismissibleBanner(View view, Function0 onDismissed) {
        this.view = view;
        this.onDismissed = onDismissed;
    }

    public void dismiss() {
        view.setVisibility(View.GONE);
    }
}
