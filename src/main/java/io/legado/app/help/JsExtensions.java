package io.legado.app.help;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

/** Helpers of the rules' script runs. */
public final class JsExtensions {
    private JsExtensions() {
    }

    /** A script thread's uncaught error is kept in holder for the caller to rethrow (CallbackDispatcher kind 10). */
    public static Object handleUncaught(Ref.ObjectRef holder, Thread thread, Throwable error) {
        holder.element = error;
        return Unit.INSTANCE;
    }
}
