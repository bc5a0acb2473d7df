/*
 * Wraps one cancellation target. On error, it dispatches by kind to cancel a future, call a
 * callback with the throwable, or dispose a handle, and toString labels the same three cases.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;
import kotlin.jvm.functions.Function1;

public final class CancelHandlerWrapper implements CancelHandler
{
    public final int kind;
    public final Object target;

    /**
     * The target must match the type that its kind expects, otherwise both onError and toString
     * throw ClassCastException at the cast.
     */
    public CancelHandlerWrapper(Object obj, int i)
    {
        kind = i;
        target = obj;
    }

    // kind 0: cancel a scheduled future, 1: user-supplied handler, otherwise: dispose a handle
    @Override
    public final void onError(Throwable throwable)
    {
        int i = kind;
        Object target = this.target;
        switch (i)
        {
            case 0:
                ((ScheduledFuture)target).cancel(false);
                return;
            case 1:
                ((Function1)target).invoke(throwable);
                return;
            default:
                ((DisposeTarget)target).dispose();
                return;
        }
    }

    @Override
    public final String toString()
    {
        int i = kind;
        Object target = this.target;
        switch (i)
        {
            case 0:
                return (new StringBuilder("CancelFutureOnCancel[")).append((ScheduledFuture)target).append("]").toString();
            case 1:
                // Uses this wrapper's own address, not the callback's, to tell instances apart.
                return (new StringBuilder("CancelHandler.UserSupplied[")).append(((Function1)target).getClass().getSimpleName()).append("@").append(Addresses.hexAddress(this)).append("]").toString();
            default:
                return (new StringBuilder("DisposeOnCancel[")).append((DisposeTarget)target).append("]").toString();
        }
    }
}
