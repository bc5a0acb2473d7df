package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The hosts that go through the accelerated (ECH) connection: RemoteConfigCache.addAllowedHost adds
 * the hosts the remote config names. A listed domain covers its subdomains; any other host is
 * bypassed and fetched over a plain connection.
 */
public abstract class HostChecker {
    public static final AtomicReference<Set<String>> allowedHosts = new AtomicReference<>(Collections.<String>emptySet());

    public static boolean isAllowed(String host) {
        return DomainMatcher.matches(host, allowedHosts.get());
    }

    public static boolean shouldBypass(String host) {
        return host == null || !isAllowed(host);
    }
}
