/*
 * Holds a volatile main-thread Handler field, a lock object and a fixed pool of four worker
 * threads, and offers a factory that builds a Handler for a given Looper. On API 28 and later the
 * Handler comes from hc.b. Earlier versions reach the hidden three-argument constructor through
 * reflection, and any reflection failure falls back to a plain Handler.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundTaskExecutor extends AbstractHolder {
    public volatile Handler mainHandler;
    public final Object lock = new Object();
    /**
     * Fixed at four threads, so a fifth concurrent task waits in the queue until a worker frees
     * up.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4, new NamedThreadFactory(1));

    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return hc.b(looper);
        }
        // Falls back to a plain handler when the reflective constructor call fails
        try {
            // The third argument, true, is the async flag of the hidden Handler(Looper, Callback,
            // boolean) constructor, and the callback is null.
            return (Handler) Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE)
                    .newInstance(looper, null, Boolean.TRUE);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }
}
