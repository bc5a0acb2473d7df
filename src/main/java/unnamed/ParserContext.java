package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.renviro.browser.R;

/**
 * Holds what one user of it needs, by kind. Kind 1: a novel search row's views (root, meta line,
 * title). Kind 24: MainActivity's site-settings sheet: the activity, the callback told the host whose
 * settings changed, and the permission writer (origin, SitePermission, PermissionState).
 */
public final class ParserContext {
    public final int kind;
    public Object root;
    public Object metaView;
    public Object titleView;
    public Object activity;
    public Object onSiteChanged;
    public Object permissionWriter;

    public ParserContext(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        if (kind == 1) {
            this.root = first;
            this.metaView = second;
            this.titleView = third;
        } else {
            this.activity = first;
            this.onSiteChanged = second;
            this.permissionWriter = third;
        }
    }

    /** Shows the working text zoom, e.g. "120%". */
    public static void bindSettings(SiteSettingsBinding binding, ParserContext prefs, DefaultPolicy working) {
        Context context = (Context) prefs.activity;
        binding.fontValue.setText(context.getString(R.string.sheets_site_font_value, working.value));
    }

    /** Shows the location, camera and microphone decisions (each a PermissionState in its ref). */
    public static void bindPermissions(SiteSettingsBinding binding, ParserContext prefs, FileRef location, FileRef camera, FileRef microphone) {
        Context context = (Context) prefs.activity;
        binding.locationText.setText(label(context, (PermissionState) location.value));
        binding.cameraText.setText(label(context, (PermissionState) camera.value));
        binding.micText.setText(label(context, (PermissionState) microphone.value));
    }

    private static String label(Context context, PermissionState state) {
        switch (state) {
            case ALLOW:
                return context.getString(R.string.site_permission_allow);
            case DENY:
                return context.getString(R.string.site_permission_deny);
            default:
                return context.getString(R.string.sheets_site_permission_ask);
        }
    }
}
