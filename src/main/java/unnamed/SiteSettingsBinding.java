package unnamed;

import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * The views of res/layout/sheet_site_settings.xml that the sheet's listeners update; MainActivity
 * looks them up and sets them.
 */
public final class SiteSettingsBinding {
    public SwitchMaterial adblockSwitch;
    public SwitchMaterial desktopSwitch;
    public TextView fontValue;
    public TextView micText;
    public SwitchMaterial imagesSwitch;
    public SwitchMaterial jsSwitch;
    public TextView cameraText;
    public TextView locationText;
}
