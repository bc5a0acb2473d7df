package unnamed;

import java.util.Set;

/** A page's permission request being resolved: its origin and the permissions it may still get. */
public abstract class SitePermissionRequest {
    public abstract String getOrigin();

    public abstract Set getPermissions();
}
