/*
 * Sends URIs that EchProxyState matches to its direct proxy list and passes all others to the
 * stored default selector. It falls back to EchProxyState's fallback list when there is no default
 * selector, or when that selector returns null or throws.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class EchProxySelector extends ProxySelector {
    @Override
    public final List select(URI uri) {
        if (EchProxyState.matches(uri)) {
            return EchProxyState.directProxies;
        }
        ProxySelector proxySelector = EchProxyState.defaultSelector;
        if (proxySelector != null) {
            try {
                List proxies = proxySelector.select(uri);
                return proxies == null ? EchProxyState.fallbackProxies : proxies;
            } catch (Exception e) {
                return EchProxyState.fallbackProxies;
            }
        } else {
            return EchProxyState.fallbackProxies;
        }
    }

    /**
     * A failure on a matched URI is only logged as a warning and is not reported to the default
     * selector.
     */
    @Override
    public final void connectFailed(URI uri, SocketAddress socketAddress, IOException exception) {
        if (EchProxyState.matches(uri)) {
            Log.w("EchHttpProxy", "经 ech 连接 Firebase/Google 失败 uri=" + uri, exception);
            return;
        }
        ProxySelector proxySelector = EchProxyState.defaultSelector;
        if (proxySelector != null) {
            proxySelector.connectFailed(
                    uri, socketAddress, exception);
        }
    }
}
