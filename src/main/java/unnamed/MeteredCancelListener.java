package unnamed;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

/** A metered-network dialog dismissed without a button answers its callback with false. */
public final class MeteredCancelListener implements DialogInterface.OnCancelListener {
    public final Function1 callback;

    public MeteredCancelListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        callback.invoke(false);
    }
}
