/*
 * Collects values emitted by a Kotlin flow and renders them into the views and adapters of a
 * MusicActivity. One instance handles one of two state types, chosen by the kind passed to the
 * constructor. The two branches share fields on the activity. The player branch stores the current
 * song key and the loading, playing and buffering flags. The page branch reads those flags back
 * whenever it resubmits songs to the rows, so rows keep their now-playing markers. The player
 * branch reads the search panel's visibility, which the page branch sets, before it shows a
 * playback error. Each emission returns Unit.INSTANCE directly and never suspends.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renviro.app.ui.music.MusicActivity;
import com.renviro.browser.R;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Holds no state of its own beyond the two constructor values, so all cross-emission memory lives
 * on the activity.
 */
public final class MusicStateCollector implements FlowCollector {
    /**
     * Fixed at construction; it selects which branch of emit handles every value this collector
     * receives.
     */
    public final int kind;
    /**
     * Target whose binding, adapters and playback fields are read and written on each emission.
     */
    public final MusicActivity activity;

    public MusicStateCollector(MusicActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    // kind 0 renders the music page state, any other kind renders the player state
    @Override
    public final Object emit(Object value, Continuation continuation) {
        // The cast in each branch assumes the flow matches the kind. A value of the other type
        // would throw ClassCastException.
        switch (kind) {
            case (0): {
                MusicUiState chapterState = (MusicUiState) value;
                int stateKey = MusicActivity.stableFlags;
                String query = chapterState.getDetailTitle();
                String error = chapterState.fallbackError;
                List items = chapterState.items;
                List categories = chapterState.categories;
                List filters = chapterState.filters;
                List tags = chapterState.tags;
                Collection tracks = chapterState.tracks;
                boolean loading = chapterState.loading;
                List playlistItems = chapterState.playlistItems;
                String subtitle = chapterState.subtitle;
                Long playlistId = chapterState.playlistId;
                String selectedKey = chapterState.errorMessage;
                boolean moreAvailable = chapterState.compact;
                MusicSection section = chapterState.section;
                // Detail mode is on when a detail title or a playlist id is present, and it
                // overrides the selected section. For example, section FAVORITES with playlist id
                // 5 shows panelOne and hides panelFour.
                boolean discover = query != null || playlistId != null;
                boolean local = playlistId != null;
                LayoutViews layoutViews = activity.binding;
                layoutViews.panelOne.setVisibility(discover ? 0 : 8);
                layoutViews.panelTwo.setVisibility((section == MusicSection.SEARCH && !discover) ? 0 : 8);
                layoutViews.panelThree.setVisibility((section == MusicSection.MY_PLAYLISTS && !discover) ? 0 : 8);
                layoutViews.panelFour.setVisibility((section == MusicSection.FAVORITES && !discover) ? 0 : 8);
                layoutViews.panelFive.setVisibility((section == MusicSection.HISTORY && !discover) ? 0 : 8);
                layoutViews.panelSix.setVisibility((section == MusicSection.DOWNLOADS && !discover) ? 0 : 8);
                // Search history is emptied whenever the search panel is not on screen.
                // historyItems is then replaced unconditionally and the adapter is notified.
                if (section != MusicSection.SEARCH || discover) {
                    activity.searchHistory.clear();
                }
                activity.searchHistory.historyItems = chapterState.history;
                activity.searchHistory.notifyDataSetChanged();
                // Asks the framework to rebuild the options menu, so it is recreated for the new
                // state.
                activity.invalidateOptionsMenu();
                // In detail mode the compact flag picks exactly one of spinner or list. Outside
                // detail mode both are hidden.
                layoutViews.spinnerPrimary.setVisibility(discover && moreAvailable ? 0 : 8);
                layoutViews.listPrimary.setVisibility((discover && !moreAvailable) ? 0 : 8);
                // The hint only appears with the list. It shows when there is an error message or
                // when there are no highlights to list.
                layoutViews.hintText.setVisibility((discover && !moreAvailable && (selectedKey != null || chapterState.highlights.isEmpty())) ? 0 : 8);
                // Hint text priority is the error message, then the empty-local-playlist text,
                // then the no-playable text. The text is set even when the hint stays hidden.
                if (discover && selectedKey != null) {
                    layoutViews.hintText.setText(selectedKey);
                }
                else {
                    if (discover && local) {
                        layoutViews.hintText.setText(R.string.music_local_playlist_tracks_empty);
                    }
                    else {
                        if (discover) {
                            layoutViews.hintText.setText(R.string.music_playlist_no_playable);
                        }
                    }
                }
                Toolbar toolbar = layoutViews.toolbar;
                String title;
                // Detail mode uses the state's title, falling back to the playlists title.
                // Otherwise each section has its own string, and SEARCH or any other section gets
                // the generic music title.
                if (discover) {
                    title = chapterState.title;
                    if (title == null) {
                        title = activity.getString(R.string.music_playlists_title);
                    }
                }
                else {
                    if (section == MusicSection.MY_PLAYLISTS) {
                        title = activity.getString(R.string.music_menu_my_playlists);
                    }
                    else {
                        if (section == MusicSection.FAVORITES) {
                            title = activity.getString(R.string.music_menu_favorites);
                        }
                        else {
                            if (section == MusicSection.HISTORY) {
                                title = activity.getString(R.string.music_menu_history);
                            }
                            else {
                                if (section == MusicSection.DOWNLOADS) {
                                    title = activity.getString(R.string.music_menu_downloads);
                                }
                                else {
                                    title = activity.getString(R.string.music_title);
                                }
                            }
                        }
                    }
                }
                toolbar.setTitle(title);
                // The subtitle only shows for a local playlist with a non-blank subtitle. Passing
                // null clears any earlier subtitle.
                String shownSubtitle = (local && subtitle != null && !StringsKt.isBlank(subtitle)) ? subtitle : null;
                layoutViews.toolbar.setSubtitle(shownSubtitle);
                // playlistItems must be non-null here, since isEmpty is called even when the panel
                // is hidden.
                layoutViews.statLabel1.setVisibility((section == MusicSection.MY_PLAYLISTS && !discover && playlistItems.isEmpty()) ? 0 : 8);
                // The adapter is only refreshed while its panel is visible. Otherwise it keeps its
                // previous entries.
                if (section == MusicSection.MY_PLAYLISTS && !discover) {
                    Long folderId = chapterState.folderId;
                    activity.myPlaylistsAdapter.playlistEntries = playlistItems;
                    activity.myPlaylistsAdapter.highlightedPlaylistId = folderId;
                    activity.myPlaylistsAdapter.notifyDataSetChanged();
                }
                // The indicator covers both loading and refreshing, but the action button is
                // disabled only while loading.
                layoutViews.loadingIndicator.setVisibility((loading || chapterState.refreshing) ? 0 : 8);
                layoutViews.actionButton.setEnabled(!loading);
                layoutViews.headerTitle.setText(activity.describe(chapterState.headline));
                // Search content shows only on the search section, outside detail mode, and while
                // the state is not finished. For example, finished true hides the refresh layout
                // and shows the scroll container instead.
                boolean showingSearch = section == MusicSection.SEARCH && !discover && !chapterState.finished;
                boolean searching = showingSearch && (moreAvailable || chapterState.hasMore);
                // The refresh spinner is stopped whenever no search is in progress. It is started
                // only after the layout has been made visible.
                if (!showingSearch || !searching) {
                    layoutViews.refreshLayout.setRefreshing(false);
                }
                layoutViews.refreshLayout.setVisibility(showingSearch ? 0 : 8);
                layoutViews.scrollContainer.setVisibility(showingSearch ? 8 : 0);
                if (showingSearch && searching) {
                    layoutViews.refreshLayout.setRefreshing(true);
                }
                if (showingSearch) {
                    // trackRow is true when there are no tracks. In that case the panel is hidden
                    // and the adapter keeps its old data untouched.
                    boolean trackRow = tracks.isEmpty();
                    layoutViews.contentPanel.setVisibility(trackRow ? 8 : 0);
                    if (!trackRow) {
                        List rows = chapterState.rows;
                        activity.discoverTrackAdapter.trackItems = tracks;
                        activity.discoverTrackAdapter.trackRows = rows;
                        activity.discoverTrackAdapter.notifyDataSetChanged();
                    }
                    // Each chip group is bound with its label. Filters and categories also get a
                    // scroll container, and tags get none.
                    activity.bindChips(layoutViews.tagChips, layoutViews.statLabel2, tags, null);
                    activity.bindChips(layoutViews.filterChips, layoutViews.statLabel3, filters, layoutViews.tabScrollPrimary);
                    activity.bindChips(layoutViews.categoryChips, layoutViews.statLabel4, categories, layoutViews.tabScrollSecondary);
                    boolean genreRow = items.isEmpty();
                    layoutViews.statLabel5.setVisibility(genreRow ? 8 : 0);
                    layoutViews.listSecondary.setVisibility(genreRow ? 8 : 0);
                    // Items go to the track row together with the player flags and song key last
                    // stored by the player branch, so a playing song stays marked after a page
                    // update.
                    if (!genreRow) {
                        activity.trackRow.submitSongs(chapterState.items, chapterState.sortKey, chapterState.sortDir, chapterState.sortMode, activity.currentSongKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering, null);
                    }
                    // The empty notice needs no search running and every one of tracks, tags,
                    // filters, categories and items empty. The state's own message wins over the
                    // default text.
                    boolean empty = (searching || !trackRow || !tags.isEmpty() || !filters.isEmpty() || !categories.isEmpty() || !items.isEmpty()) ? false : true;
                    layoutViews.statLabel6.setVisibility(empty ? 0 : 8);
                    String emptyMessage;
                    if (empty && (emptyMessage = chapterState.emptyMessage) != null) {
                        layoutViews.statLabel6.setText(emptyMessage);
                    }
                    else {
                        if (empty) {
                            layoutViews.statLabel6.setText(R.string.music_discover_empty);
                        }
                    }
                }
                // All five rows are resubmitted on every page state, whether or not their panel is
                // visible. Only the featured row gets a highlight id, and only for a local
                // playlist.
                activity.featuredRow.submitSongs(chapterState.highlights, chapterState.sortKey, chapterState.sortDir, chapterState.sortMode, activity.currentSongKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering, local ? chapterState.highlightId : null);
                activity.playlistRow.submitSongs(chapterState.albums, chapterState.sortKey, chapterState.sortDir, chapterState.sortMode, activity.currentSongKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering, null);
                activity.albumRow.submitSongs(chapterState.artists, chapterState.sortKey, chapterState.sortDir, chapterState.sortMode, activity.currentSongKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering, null);
                activity.artistRow.submitSongs(chapterState.genres, chapterState.sortKey, chapterState.sortDir, chapterState.sortMode, activity.currentSongKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering, null);
                activity.genreRow.submitSongs(chapterState.downloads, chapterState.sortKey, chapterState.sortDir, chapterState.sortMode, activity.currentSongKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering, null);
                // The downloads empty notice ignores detail mode and depends only on the section
                // and the downloads list.
                layoutViews.statLabel7.setVisibility((section == MusicSection.DOWNLOADS && chapterState.downloads.isEmpty()) ? 0 : 8);
                // statusText shows the state's error message in the theme error color, or else the
                // fallback error in secondary text color. Both appear only on the search panel
                // outside detail mode. Any other case hides the view, which also removes a
                // playback error shown by the player branch.
                if (selectedKey != null && section == MusicSection.SEARCH && !discover) {
                    layoutViews.statusText.setVisibility(View.VISIBLE);
                    TextView textView = layoutViews.statusText;
                    textView.setTextColor(ThemeColors.resolveColor(textView.getContext(), R.attr.colorError, -65536));
                    layoutViews.statusText.setText(selectedKey);
                }
                else if (error != null && section == MusicSection.SEARCH && !discover) {
                    layoutViews.statusText.setVisibility(View.VISIBLE);
                    TextView textView2 = layoutViews.statusText;
                    textView2.setTextColor(ThemeColors.resolveColor(textView2.getContext(), android.R.attr.textColorSecondary, -7829368));
                    layoutViews.statusText.setText(error);
                }
                else {
                    layoutViews.statusText.setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            }
            default: {
                PlayerState state = (PlayerState) value;
                int stateKey = MusicActivity.stableFlags;
                // Kept on the activity so other code can read the latest playback state between
                // emissions.
                activity.playbackState = state;
                FavoriteSong item = state.song;
                long position = state.position;
                long duration = state.duration;
                boolean isPlaying = state.playing;
                boolean isBuffering = state.buffering;
                String playError = state.errorMessage;
                boolean isLoading = state.loading;
                // The control bar stays visible while a song is set, while loading, or while an
                // error is pending.
                boolean isActive = (item != null || isLoading || playError != null) ? true : false;
                activity.binding.controlBar.setVisibility(isActive ? 0 : 8);
                // These flags and the song key are stored before the rows are updated. The page
                // branch passes them to submitSongs on later emissions.
                activity.isPlayerLoading = isLoading;
                activity.isPlayerBuffering = isBuffering;
                activity.isPlayerPlaying = isPlaying;
                String songKey;
                // The key is null when no song is set, which clears the playing marker in every
                // row.
                if (item != null) {
                    songKey = SongKeys.keyOf(item);
                }
                else {
                    songKey = null;
                }
                activity.currentSongKey = songKey;
                activity.playlistRow.updatePlayingState(songKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering);
                activity.trackRow.updatePlayingState(activity.currentSongKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering);
                activity.albumRow.updatePlayingState(activity.currentSongKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering);
                activity.artistRow.updatePlayingState(activity.currentSongKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering);
                activity.genreRow.updatePlayingState(activity.currentSongKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering);
                activity.featuredRow.updatePlayingState(activity.currentSongKey, activity.isPlayerLoading, activity.isPlayerPlaying, activity.isPlayerBuffering);
                activity.binding.spinnerSecondary.setVisibility(isLoading ? 0 : 8);
                activity.binding.stopButton.setEnabled(!isLoading);
                activity.binding.backButton.setEnabled(!isLoading);
                activity.binding.forwardButton.setEnabled(!isLoading);
                // Seeking needs a known length, so the seek bar is disabled while loading or when
                // the duration is zero or negative.
                activity.binding.seekBar.setEnabled((isLoading || duration <= 0) ? false : true);
                // A playback error is only surfaced while the search panel is visible. This branch
                // never hides statusText itself.
                if (playError != null && activity.binding.panelTwo.getVisibility() == View.VISIBLE) {
                    activity.binding.statusText.setVisibility(View.VISIBLE);
                    TextView textView3 = activity.binding.statusText;
                    textView3.setTextColor(ThemeColors.resolveColor(textView3.getContext(), R.attr.colorError, -65536));
                    activity.binding.statusText.setText(activity.getString(R.string.music_play_failed_detail, playError));
                }
                // With no song, placeholder text and a zeroed seek bar appear only while loading.
                // The seek bar is left alone while the user is dragging it.
                if (item == null) {
                    if (isLoading) {
                        activity.binding.titleText.setText((isBuffering ? R.string.music_play_loading : R.string.music_play_preparing));
                        activity.binding.headerSubtitle.setText("");
                        activity.binding.statLabel8.setText("");
                        if (!activity.isSeeking) {
                            activity.binding.seekBar.setProgress(0);
                        }
                    }
                    // Artwork is cleared once. A null key marks it as already cleared, so later
                    // empty states skip the reload.
                    if (activity.artworkKey != null) {
                        activity.artworkKey = null;
                        ArtworkLoader.load(activity.binding.iconView, null);
                    }
                    // Returning early leaves the play button icon, time label and now-playing
                    // sheet as they were.
                    return Unit.INSTANCE;
                }
                String artwork = item.getImg();
                // The key joins song key and image so artwork reloads only when either changes.
                // For example, the same song with the same image causes no load.
                String artKey = SongKeys.keyOf(item) + "|" + (artwork != null ? artwork : "");
                if (!artKey.equals(activity.artworkKey)) {
                    activity.artworkKey = artKey;
                    ArtworkLoader.load(activity.binding.iconView, artwork);
                }
                activity.binding.titleText.setText(item.getName());
                // Selection is what lets a TextView with marquee ellipsizing scroll its text.
                activity.binding.titleText.setSelected(true);
                TextView textView4 = activity.binding.headerSubtitle;
                String text;
                // Subtitle priority is loading or preparing text, then the short failure text,
                // then the singer, or the now-playing text when the singer is blank.
                if (isLoading) {
                    text = activity.getString((isBuffering ? R.string.music_play_loading : R.string.music_play_preparing));
                }
                else {
                    if (playError != null) {
                        text = activity.getString(R.string.music_play_failed_short);
                    }
                    else {
                        text = StringsKt.isBlank(item.getSinger()) ? activity.getString(R.string.music_now_playing) : item.getSinger();
                    }
                }
                textView4.setText(text);
                activity.binding.stopButton.setImageResource(isPlaying ? R.drawable.ic_music_pause : R.drawable.ic_music_play);
                activity.binding.stopButton.setImageTintList(ColorStateList.valueOf(activity.accentColor()));
                long elapsed;
                // Negative position and duration are clamped to zero before formatting and
                // scaling.
                if (position < 0) {
                    elapsed = 0;
                }
                else {
                    elapsed = position;
                }
                if (duration < 0) {
                    duration = 0;
                }
                // With a known duration the label reads elapsed over duration. Without one it
                // shows the loading or preparing text while loading, else only the elapsed time.
                activity.binding.statLabel8.setText((duration > 0) ? (MusicActivity.formatTime(elapsed) + " / " + MusicActivity.formatTime(duration)) : (isLoading ? activity.getString((!isBuffering) ? R.string.music_play_preparing : R.string.music_play_loading) : MusicActivity.formatTime(elapsed)));
                if (!activity.isSeeking) {
                    // Progress is on a 0 to 1000 scale, computed in long before the int cast. For
                    // example, elapsed 45000 with duration 180000 gives 250, and elapsed 200000
                    // gives 1111, clamped to 1000.
                    activity.binding.seekBar.setProgress((duration > 0) ? RangesKt.coerceIn((int) ((elapsed * 1000) / duration), 0, 1000) : 0);
                }
                // The sheet is optional and only refreshed when present. It reads state.song
                // again, which here equals the non-null item.
                NowPlayingViews v = activity.nowPlayingSheet;
                if (v != null) {
                    FavoriteSong item2 = state.song;
                    if (item2 != null) {
                        ((TextView) v.titleView).setText(item2.getName());
                        ((TextView) v.subtitleView).setText(item2.getSinger());
                        ArtworkLoader.load((ImageView) v.artworkView, item2.getImg());
                        // A new song key triggers a full load. The same key only advances
                        // progress, using the raw position rather than the clamped elapsed value.
                        if (!SongKeys.keyOf(item2).equals(activity.lastSongKey)) {
                            activity.loadNowPlaying(item2);
                        }
                        else {
                            activity.updateProgress(false, position);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
