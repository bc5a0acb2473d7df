package unnamed;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

/**
 * The buttons of the metered-network dialog before a page translation (MenuActionHandler kind 1):
 * choice 0 (continue) answers the callback with true, choice 1 (cancel) with false.
 */
public final class MeteredChoiceListener implements DialogInterface.OnClickListener {
    public final int choice;
    public final Function1 callback;

    public MeteredChoiceListener(int choice, Function1 callback) {
        this.choice = choice;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.invoke(choice == 0);
    }
}
