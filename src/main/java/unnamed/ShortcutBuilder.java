/*
 * Turns the public fields into a platform ShortcutInfo. It sets the icon, long label and extras
 * only when they are present, and marks the shortcut as not long-lived.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

public final class ShortcutBuilder {
   public Context context;
   public String shortLabel;
   public String longLabel;
   public Intent[] intents;
   public IconCompat icon;
   public int rank;
   public PersistableBundle extras;
   public String id;

    public final ShortcutInfo build() {
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this.context, this.id).setShortLabel(this.shortLabel).setIntents(this.intents);
        IconCompat iconCompat = this.icon;
        if (iconCompat != null) {
            Context context = this.context;
            builder.setIcon(iconCompat.toIcon(context));
        }
        if (!TextUtils.isEmpty(this.longLabel)) {
            builder.setLongLabel(this.longLabel);
        }
        if (!TextUtils.isEmpty(null)) {
            builder.setDisabledMessage(null);
        }
        builder.setRank(this.rank);
        PersistableBundle persistableBundle = this.extras;
        if (persistableBundle != null) {
            builder.setExtras(persistableBundle);
        }
        // From API 29 the builder has setLongLived. Below that, the flag goes into extras under
        // "extraLongLived", creating the extras field if it is null, so build also changes this
        // object's extras.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 29) {
            builder.setLongLived(false);
        } else {
            if (this.extras == null) {
                this.extras = new PersistableBundle();
            }
            this.extras.putBoolean("extraLongLived", false);
            builder.setExtras(this.extras);
        }
        if (sdkInt >= 33) {
            // On API 33 and later an empty bitmask excludes the shortcut from no surface.
            builder.setExcludedFromSurfaces(0);
        }
        return builder.build();
    }
}
