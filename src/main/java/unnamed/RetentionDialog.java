package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * The retention prompt's confirm action: its confirm button (a ClickDispatcher with an action
 * above 12) runs onConfirm.
 */
public final class RetentionDialog {
    public final Function0 onConfirm;

    public RetentionDialog(Function0 onConfirm) {
        this.onConfirm = onConfirm;
    }
}
