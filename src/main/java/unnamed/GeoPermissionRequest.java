/*
 * Carries a WebView geolocation prompt: the origin as WebView reported it, the origin and
 * permissions passed to SitePermissionRequest, and WebView's answer callback.
 */
package unnamed;

import android.webkit.GeolocationPermissions;

import java.util.Set;

public final class GeoPermissionRequest extends SitePermissionRequest {
    public final String rawOrigin;
    public final GeolocationPermissions.Callback callback;

    public GeoPermissionRequest(String rawOrigin, String origin, GeolocationPermissions.Callback callback, Set permissions) {
        super(origin, permissions);
        this.rawOrigin = rawOrigin;
        this.callback = callback;
    }
}
