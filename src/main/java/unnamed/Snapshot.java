package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * A saved state with an optional picture; the picture travels beside the state under BITMAP_KEY.
 */
public final class Snapshot {
    public static final String BITMAP_KEY = "bitmap";

    public final Bundle state;
    public final Bitmap bitmap;

    public Snapshot(Bundle state, Bitmap bitmap) {
        this.state = state;
        this.bitmap = bitmap;
    }

    /** A copy of the state, so adding the picture's bytes never changes this snapshot. */
    public Bundle toBundle() {
        return new Bundle(state);
    }
}
