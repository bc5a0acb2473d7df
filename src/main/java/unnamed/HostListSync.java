package unnamed;

import android.content.Context;

/**
 * Hands a grown allowed-host list (HostChecker) on to the WebView's ECH route: once its pages go
 * through the ECH proxy (enabled, set by EchProxy.apply), EchProxy.apply runs again.
 */
public final class HostListSync {
    public static final HostListSync INSTANCE = new HostListSync();
    public static volatile boolean enabled;

    private HostListSync() {
    }

    public void sync(Context context) {
        EchProxy.apply(context);
    }
}
