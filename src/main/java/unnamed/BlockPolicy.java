package unnamed;

import java.util.Set;

/**
 * Whether ad blocking is on, and the hosts (with their subdomains) on which it stays off.
 */
public final class BlockPolicy {
    public final boolean enabled;
    public final Set exemptHosts;

    public BlockPolicy(boolean enabled, Set exemptHosts) {
        this.enabled = enabled;
        this.exemptHosts = exemptHosts;
    }
}
