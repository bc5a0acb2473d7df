/*
 * Holds a handler plus an optional listener and dispatcher. The Looper constructor wraps the
 * looper in a TaskExecutor2 and builds a ListenerDispatcher; the other constructor leaves listener
 * and dispatcher null.
 */
package unnamed;

import android.os.Looper;

public final class LooperEventSource {

    public volatile Object dispatcher;
    public volatile Object listener;

    public LooperEventSource(HandlerSource handlerSource) {
        this.handler = handlerSource;
    }

    public LooperEventSource(Looper looper, BoundsPair boundsPair, String str) {
        this.handler = new TaskExecutor2(looper);
        this.listener = boundsPair;
        Checks.checkNotNull(str);
        this.dispatcher = new ListenerDispatcher(boundsPair, str);
    }

    public final Object handler;
}
