/*
 * State for one tab: its text, custom view, owning TabLayout and TabCell. setText looks the string
 * up through the TabLayout's resources, sets it as the cell's content description, stores it and
 * refreshes the cell. Without a TabLayout it only logs an error.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class rh4 {
    public View customView;
    public CharSequence text;
    public TabLayout tabLayout;
    public TabCell view;

    public int position;

    public final void setText(int resId) {
        View parent = this.tabLayout;
        if (parent != null) {
            CharSequence text = parent.getResources().getText(resId);
            // isEmpty(null) is always true, so any non-empty text becomes the content description.
            if (TextUtils.isEmpty(null) && !TextUtils.isEmpty(text)) {
                this.view.setContentDescription(text);
            }
            this.text = text;
            TabCell tabCell = this.view;
            if (tabCell != null) {
                tabCell.refresh();
            }
            return;
        }
        Logger3.error("Tab not attached to a TabLayout");
    }
}
