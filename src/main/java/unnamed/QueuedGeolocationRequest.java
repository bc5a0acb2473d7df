/*
 * Holds one WebView geolocation prompt while it waits in the queue: the origin exactly as the page
 * gave it, and the callback that answers it.
 */
package unnamed;

import android.webkit.GeolocationPermissions;

public final class QueuedGeolocationRequest extends QueuedPermissionRequest {
    public final String rawOrigin;
    public final GeolocationPermissions.Callback callback;

    public QueuedGeolocationRequest(String rawOrigin, GeolocationPermissions.Callback callback) {
        this.rawOrigin = rawOrigin;
        this.callback = callback;
    }
}
