/*
 * Image callbacks that do nothing on start or stop and return a null placeholder for every target.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class NoOpImageCallbacks extends PlaceholderCallbacks {
    @Override
    public final void onStart(ImageTarget imageTarget) {
    }

    @Override
    public final void onStop(ImageTarget imageTarget) {
    }

    @Override
    public final Drawable getPlaceholder(ImageTarget imageTarget) {
        return null;
    }
}
