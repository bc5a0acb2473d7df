package unnamed;

import android.webkit.PermissionRequest;

import java.util.Set;

public final class MediaPermissionRequest extends SitePermissionRequest {
    public final PermissionRequest request;
    public final String origin;
    public final Set permissions;

    public MediaPermissionRequest(PermissionRequest request, String origin, Set permissions) {
        this.request = request;
        this.origin = origin;
        this.permissions = permissions;
    }

    @Override
    public String getOrigin() {
        return origin;
    }

    @Override
    public Set getPermissions() {
        return permissions;
    }
}
