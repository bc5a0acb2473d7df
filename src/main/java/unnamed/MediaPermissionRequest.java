/*
 * A site permission request that also keeps the WebView PermissionRequest it answers; origin and
 * permissions go to the superclass.
 */
package unnamed;

import android.webkit.PermissionRequest;

import java.util.Set;

public final class MediaPermissionRequest extends SitePermissionRequest {
    public final PermissionRequest request;

    public MediaPermissionRequest(PermissionRequest request, String origin, Set permissions) {
        super(origin, permissions);
        this.request = request;
    }
}
