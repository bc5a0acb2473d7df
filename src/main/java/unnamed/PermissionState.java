package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * A stored decision for one permission of one origin. ASK (the default) is never stored. The
 * order is part of the contract: SitePermissionManager switches on ordinal 0 ASK, 1 ALLOW, 2 DENY.
 */
public enum PermissionState {
    ASK("ask"),
    ALLOW("allow"),
    DENY("deny");

    public static final List<PermissionState> entries = Arrays.asList(values());

    public final String value;

    PermissionState(String value) {
        this.value = value;
    }
}
