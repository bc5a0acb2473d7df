/*
 * A coroutine body that calls AffiliateActivator.activate with the stored context and always
 * completes with Unit.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Runs the installation activation again (AffiliateActivator) after the server refused the stored credential. */
public final class InstallationTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final Context context;
    public final Object argument;
    public int label;

    public InstallationTask(Context context, Object argument, int label) {
        this.context = context;
        this.argument = argument;
        this.label = label;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        try {
            AffiliateActivator.activate(this.context);
        } catch (Throwable e) {
            Log.w("AffiliateActivation", "Activation failed", e);
        }
        return Unit.INSTANCE;
    }
}
