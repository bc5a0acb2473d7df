package unnamed;

/** A WebView permission request waiting in SitePermissionManager's queue. */
public abstract class QueuedPermissionRequest {
}
