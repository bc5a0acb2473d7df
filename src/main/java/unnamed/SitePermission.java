package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * A permission a page can ask for. The order is part of the contract: SitePermissionManager maps
 * ordinal 0/1/2 to the Android location, camera and microphone permissions. The key names the
 * permission in site_permissions.json.
 */
public enum SitePermission {
    LOCATION("location"),
    CAMERA("camera"),
    MICROPHONE("microphone");

    public static final List<SitePermission> entries = Arrays.asList(values());

    public final String key;

    SitePermission(String key) {
        this.key = key;
    }
}
