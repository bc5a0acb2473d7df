/*
 * Wraps one WebView PermissionRequest as a queue entry; granting or denying that request answers
 * the page.
 */
package unnamed;

import android.webkit.PermissionRequest;

public final class QueuedMediaRequest extends QueuedPermissionRequest {
    public final PermissionRequest request;

    public QueuedMediaRequest(PermissionRequest request) {
        this.request = request;
    }
}
