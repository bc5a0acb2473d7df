package io.legado.app.help.coroutine;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** A job's callbacks: onError for a failure (not a cancellation), then onFinally whatever the end. */
public final class Coroutine {
    public Function1 onError;
    public Function0 onFinally;

    /** The completion handler of the job (CallbackDispatcher2 kind 4): cause is null when it succeeded. */
    public static Object a(Coroutine coroutine, Throwable cause) {
        if (cause != null && !(cause instanceof CancellationException) && coroutine.onError != null) {
            coroutine.onError.invoke(cause);
        }
        if (coroutine.onFinally != null) {
            coroutine.onFinally.invoke();
        }
        return Unit.INSTANCE;
    }
}
