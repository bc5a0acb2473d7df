/*
 * Holds a View plus mutable int fields for offsets, layout position and minimum offsets; the shown
 * code only sets the view.
 */
package unnamed;

import android.view.View;

public final class ViewOffsetHelper2 {
    public final View view;
    public int leftOffsetMin;
    public int layoutLeft;
    public int layoutTop;
    public int offsetLeft;
    public int offsetTop;
    public int topOffsetMin;

    public ViewOffsetHelper2(View view) {
        this.view = view;
    }
}
