/*
 * Turns a press on the permission dialog's buttons into one SitePermissionManager.onDialogResult
 * call, passing on the flag, manager and permission set captured when the dialog was built.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Set;

/** Allow (kind 0) or Deny (kind 1) on the site-permission dialog: the answer is stored for the origin. */
public final class SitePermissionButtonListener implements DialogInterface.OnClickListener {
    public final ResponseFlag flag;
    public final SitePermissionManager manager;
    public final Set needed;
    public final int kind;

    public SitePermissionButtonListener(ResponseFlag flag, SitePermissionManager manager, Set needed, int kind) {
        this.flag = flag;
        this.manager = manager;
        this.needed = needed;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only kind 0 counts as Allow; any other kind, not just 1, gives DENY with false.
        boolean allow = kind == 0;
        SitePermissionManager.onDialogResult(flag, manager, needed, allow ? PermissionState.ALLOW : PermissionState.DENY, allow, false);
    }
}
