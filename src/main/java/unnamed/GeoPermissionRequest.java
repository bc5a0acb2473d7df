package unnamed;

import android.webkit.GeolocationPermissions;

import java.util.Set;

public final class GeoPermissionRequest extends SitePermissionRequest {
    public final String rawOrigin;
    public final String origin;
    public final GeolocationPermissions.Callback callback;
    public final Set permissions;

    public GeoPermissionRequest(String rawOrigin, String origin, GeolocationPermissions.Callback callback, Set permissions) {
        this.rawOrigin = rawOrigin;
        this.origin = origin;
        this.callback = callback;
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
