package unnamed;

import android.view.View;

/**
 * One row action of MusicTrackAdapter: 0 favourite, 1 download, 2 play, 3 more (with the tapped
 * view), 4 the row itself, which plays the track like the play button.
 */
public final class TrackClickListener implements View.OnClickListener {
    public final MusicTrackAdapter adapter;
    public final FavoriteSong track;
    public final int kind;

    public TrackClickListener(MusicTrackAdapter adapter, FavoriteSong track, int kind) {
        this.adapter = adapter;
        this.track = track;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                adapter.titleLinker.invoke(track);
                break;
            case 1:
                adapter.artistLinker.invoke(track);
                break;
            case 3:
                adapter.playlist.invoke(track, view);
                break;
            default:
                adapter.albumLinker.invoke(track);
                break;
        }
    }
}
