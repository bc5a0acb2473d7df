/*
 * Holds a row's views in mutable fields that stay null until assigned after construction; the
 * constructor argument is ignored.
 */
package unnamed;

import android.view.View;

/** The views of one item_music_track row. */
public final class TrackViews {
    public View root;
    public View titleText;
    public View subtitleText;
    public View playButton;
    public View favoriteButton;
    public View downloadButton;
    public View downloadLayout;
    public View progressIcon;
    public View cloudIcon;
    public View moreButton;

    public TrackViews(int unused) {
    }
}
