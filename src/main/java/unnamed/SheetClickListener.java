package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import kotlin.jvm.functions.Function3;

/**
 * Clicks in MainActivity's bottom sheets. Kinds 0, 1 and 2: the site-settings sheet's location,
 * camera and microphone rows; a tap moves the row's decision on (ask, allow, deny, ask ...), stores
 * it for the origin and shows all three again. Kind 3: the secure-DNS sheet's probe button, which
 * measures every server again, skipping the cached results.
 */
public final class SheetClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    /** A permission row: its own decision first, then the other two rows' in location, camera, microphone order. */
    public SheetClickListener(FileRef own, ParserContext prefs, String origin, SiteSettingsBinding binding, FileRef other1, FileRef other2, int kind) {
        this.kind = kind;
        this.first = own;
        this.second = prefs;
        this.third = origin;
        this.fourth = binding;
        this.fifth = other1;
        this.sixth = other2;
    }

    /** The secure-DNS sheet's probe button. */
    public SheetClickListener(DnsProbeState state, RowAdapter adapter, TextView hint, Dialog sheet, ProgressBar progress, MaterialButton probeButton) {
        this.kind = 3;
        this.first = state;
        this.second = adapter;
        this.third = hint;
        this.fourth = sheet;
        this.fifth = progress;
        this.sixth = probeButton;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 3) {
            DnsProbeState.probe((DnsProbeState) this.first, (RowAdapter) this.second, (TextView) this.third,
                    (Dialog) this.fourth, (ProgressBar) this.fifth, (MaterialButton) this.sixth, true);
            return;
        }
        FileRef own = (FileRef) this.first;
        ParserContext prefs = (ParserContext) this.second;
        PermissionState current = (PermissionState) own.value;
        PermissionState next = PermissionState.entries.get((current.ordinal() + 1) % PermissionState.entries.size());
        own.value = next;
        // The kind is the permission's ordinal: 0 location, 1 camera, 2 microphone.
        SitePermission permission = SitePermission.entries.get(this.kind);
        ((Function3) prefs.permissionWriter).invoke((String) this.third, permission, next);
        FileRef other1 = (FileRef) this.fifth;
        FileRef other2 = (FileRef) this.sixth;
        SiteSettingsBinding binding = (SiteSettingsBinding) this.fourth;
        switch (this.kind) {
            case 0:
                ParserContext.bindPermissions(binding, prefs, own, other1, other2);
                return;
            case 1:
                ParserContext.bindPermissions(binding, prefs, other1, own, other2);
                return;
            default:
                ParserContext.bindPermissions(binding, prefs, other1, other2, own);
        }
    }
}
