package unnamed;

import android.content.Context;

/**
 * Hands a grown allowed-host list (HostChecker) on to the WebView: once the WebView's traffic goes
 * through the ECH proxy (enabled, set by EchProxy.apply), the proxy override is applied again so
 * the WebView picks the change up.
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
