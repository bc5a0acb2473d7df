/*
 * Sends a dismissal of the permission dialog to SitePermissionManager.onDialogResult, the call the
 * Allow and Deny buttons also use.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Set;

/** Closing the site-permission dialog without an answer denies the page and stores nothing. */
public final class SitePermissionCancelListener implements DialogInterface.OnCancelListener {
    public final ResponseFlag flag;
    public final SitePermissionManager manager;
    public final Set needed;

    public SitePermissionCancelListener(ResponseFlag flag, SitePermissionManager manager, Set needed) {
        this.flag = flag;
        this.manager = manager;
        this.needed = needed;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null state, false and a final true, where the buttons pass ALLOW or DENY and a final
        // false.
        SitePermissionManager.onDialogResult(flag, manager, needed, null, false, true);
    }
}
