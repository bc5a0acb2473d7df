package unnamed;

import android.view.View;

/** The views of the now-playing sheet that MusicStateCollector fills: the song's title, artist and artwork. */
public final class NowPlayingViews {
    public View titleView;
    public View subtitleView;
    public View artworkView;
}
