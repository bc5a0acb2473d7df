/*
 * Resolves a theme attribute to a colour int: a reference to a resource is followed to its colour
 * state list's default colour, and an attribute the theme does not define gives the fallback.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

/** Colours of the current theme by attribute, with a fallback when the theme lacks one. */
public final class ThemeColors {
    private ThemeColors() {
    }

    public static int resolveColor(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return fallback;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId).getDefaultColor();
        }
        // Without a resource reference, the attribute held an inline colour in data.
        return value.data;
    }

    public static int resolve(View view, int attr, int fallback) {
        return resolveColor(view.getContext(), attr, fallback);
    }
}
