package unnamed;

import java.util.Set;

/** A page's permission request being resolved: its origin and the permissions it may still get. */
public abstract class SitePermissionRequest {
    public final String origin;
    public final Set permissions;

    protected SitePermissionRequest(String origin, Set permissions) {
        this.origin = origin;
        this.permissions = permissions;
    }

    public String getOrigin() {
        return origin;
    }

    public Set getPermissions() {
        return permissions;
    }
}
