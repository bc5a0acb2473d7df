/*
 * Shows one row per track in a RecyclerView. onCreateViewHolder inflates a row and looks up its
 * views. onBindViewHolder derives each row's title, subtitle, icons, tints, visibility and click
 * listeners from the adapter's shared fields, matching the track through its SongKeys key.
 * onViewRecycled stops the download progress animation on a row leaving the screen. Playback state
 * and the id sets are read at bind time, so a change shows only after the adapter's
 * notifyDataSetChanged rebinds the rows.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.app.ui.music.MusicActivity;
import com.renviro.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/**
 * Binds one row per track and reads all row state from the fields below. submitSongs and
 * updatePlayingState are the only methods here that change that state, and both redraw every row.
 */
public final class MusicTrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The key of the current track. When it is null, no row counts as current, because
     * key.equals(null) is false.
     */
    public String currentId;
    /**
     * While the current track is preparing, the preparing or loading text takes precedence over
     * the now-playing text.
     */
    public boolean preparing;
    /**
     * Read only while preparing, to choose the loading text instead of the preparing text.
     */
    public boolean loading;
    public boolean playing;
    /**
     * When null, the cloud icon is hidden on every row. A track missing from the map is shown with
     * the "local_only" status.
     */
    public Map cloudStatuses;
    public final MusicActivity activity;
    public final Function1 titleLinker;
    public final Function1 artistLinker;
    public final Function1 albumLinker;
    /**
     * When null, the artist part of a linked subtitle is shown as plain text with no link.
     */
    public final Function1 artistLinkSource;
    public final Function1 albumLinkSource;
    /**
     * When non-null, each row shows only the "more" button, in place of the favourite, download
     * and play controls.
     */
    public final Function2 playlist;
    /**
     * Enables the subtitle whose artist and album parts can be tapped. It applies only to rows
     * that are not the current track while preparing or playing.
     */
    public final boolean showLinks;
    public List tracks;
    public Set favoriteIds;
    public Set downloadedIds;
    /**
     * Tracks whose key is in this set show a spinning progress icon in place of the download
     * button.
     */
    public Set pendingIds;

    public MusicTrackAdapter(MusicActivity activity, Function1 titleLinker, Function1 artistLinker, Function1 albumLinker, Function1 artistLinkSource, Function1 albumLinkSource, Function2 playlist, boolean showLinks) {
        super();
        this.activity = activity;
        this.titleLinker = titleLinker;
        this.artistLinker = artistLinker;
        this.albumLinker = albumLinker;
        this.artistLinkSource = artistLinkSource;
        this.albumLinkSource = albumLinkSource;
        this.playlist = playlist;
        this.showLinks = showLinks;
        // Starts with an empty list and empty sets, so getItemCount returns 0 and the contains
        // lookups work before submitSongs is first called.
        tracks = Collections.emptyList();
        Set emptySet = Collections.emptySet();
        favoriteIds = emptySet;
        downloadedIds = emptySet;
        pendingIds = emptySet;
    }

    @Override
    public final int getItemCount() {
        return tracks.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrackViewHolder trackHolder = (TrackViewHolder) holder;
        // The list's elements are cast to FavoriteSong, so tracks must hold only that type.
        FavoriteSong track = (FavoriteSong) this.tracks.get(position);
        ObjectAnimator animator = trackHolder.animator;
        TrackViews views = trackHolder.views;
        TextView titleView = (TextView) views.titleText;
        String album = track.getAlbumName();
        String artist = track.getSinger();
        // This key is the value compared against currentId, every id set and cloudStatuses.
        String key = SongKeys.keyOf(track);
        // State is read through the holder's adapter, which onCreateViewHolder sets to this
        // adapter.
        MusicTrackAdapter adapter = trackHolder.adapter;
        String current = adapter.currentId;
        MusicActivity activity = adapter.activity;
        boolean isCurrent = key.equals(current);
        boolean isFavorite = adapter.favoriteIds.contains(key);
        boolean isDownloaded = adapter.downloadedIds.contains(key);
        boolean isDownloading = adapter.pendingIds.contains(key);

        // Plain subtitle: leading info, artist, album and trailing info, skipping blanks
        List parts = new ArrayList();
        String leading = TrackLabels.leadingInfo(track);
        if (leading != null) {
            parts.add(leading);
        }
        // Artist and album are trimmed, and an empty result is dropped. For example, an artist of
        // "  " adds nothing.
        String trimmedArtist = StringsKt.trim((CharSequence) artist).toString();
        if (trimmedArtist.length() <= 0) {
            trimmedArtist = null;
        }
        if (trimmedArtist != null) {
            parts.add(trimmedArtist);
        }
        String trimmedAlbum = StringsKt.trim((CharSequence) album).toString();
        if (trimmedAlbum.length() <= 0) {
            trimmedAlbum = null;
        }
        if (trimmedAlbum != null) {
            parts.add(trimmedAlbum);
        }
        String trailing = TrackLabels.trailingInfo(track);
        if (trailing != null) {
            parts.add(trailing);
        }
        // For example, artist "A" and album "B" with no leading or trailing info give "A · B".
        // With no parts at all, the result is "".
        String subtitle = String.join(" \u00b7 ", parts);

        ImageView cloudIcon = (ImageView) views.cloudIcon;
        View moreButton = (ImageButton) views.moreButton;
        View root = (LinearLayout) views.root;
        ImageButton favoriteButton = (ImageButton) views.favoriteButton;
        ImageButton playButton = (ImageButton) views.playButton;
        ImageButton downloadButton = (ImageButton) views.downloadButton;
        TextView subtitleView = (TextView) views.subtitleText;
        titleView.setText(track.getName());
        // The subtitle is chosen in this order: preparing text for the current row, now-playing
        // text for the current row, the linked subtitle, the plain subtitle, and the raw artist as
        // a last resort.
        if (isCurrent && adapter.preparing) {
            // Every branch sets the movement method, because a recycled view may still carry the
            // LinkMovementMethod from an earlier linked bind.
            subtitleView.setMovementMethod(null);
            String string = activity.getString(adapter.loading ? R.string.music_play_loading : R.string.music_play_preparing);
            subtitleView.setText(string);
        } else if (isCurrent && adapter.playing) {
            subtitleView.setMovementMethod(null);
            String string = activity.getString(R.string.music_now_playing);
            // The now-playing string is followed by " · " and the plain subtitle, or shown alone
            // when the subtitle is blank.
            subtitleView.setText(!StringsKt.isBlank(subtitle) ? string + " \u00b7 " + subtitle : string);
        } else if (adapter.showLinks) {
            // Subtitle with clickable artist and album parts
            List linkParts = new ArrayList();
            // The linked parts follow the same order and blank rules as the plain subtitle. Only
            // artist and album can carry a LinkAction; leading and trailing info stay plain text.
            String leadingLink = TrackLabels.leadingInfo(track);
            if (leadingLink != null) {
                linkParts.add(new SubtitlePart(leadingLink, null));
            }
            String artistLink = StringsKt.trim((CharSequence) artist).toString();
            if (artistLink.length() <= 0) {
                artistLink = null;
            }
            if (artistLink != null) {
                Function1 onArtist = adapter.artistLinkSource;
                LinkAction action;
                if (onArtist != null) {
                    // The last argument separates the artist action (0) from the album action (1).
                    action = new LinkAction(onArtist, artistLink, 0);
                } else {
                    action = null;
                }
                linkParts.add(new SubtitlePart(artistLink, action));
            }
            String albumLink = StringsKt.trim((CharSequence) album).toString();
            if (albumLink.length() <= 0) {
                albumLink = null;
            }
            if (albumLink != null) {
                Function1 onAlbum = adapter.albumLinkSource;
                LinkAction action = onAlbum != null ? new LinkAction(onAlbum, albumLink, 1) : null;
                linkParts.add(new SubtitlePart(albumLink, action));
            }
            String trailingLink = TrackLabels.trailingInfo(track);
            if (trailingLink != null) {
                linkParts.add(new SubtitlePart(trailingLink, null));
            }
            List builtParts = linkParts;
            // When no part survives, the row falls back to the plain subtitle, or to the raw
            // artist if that subtitle is blank.
            if (!builtParts.isEmpty()) {
                int linkColor = activity.getAccentColor();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                ListIterator iterator = builtParts.listIterator(0);
                int index = 0;
                while (true) {
                    ListIterator partIterator = iterator;
                    if (!partIterator.hasNext()) {
                        break;
                    }
                    Object next = partIterator.next();
                    int nextIndex = index + 1;
                    // This guards against the index wrapping past Integer.MAX_VALUE and cannot
                    // trigger for a list of ordinary size.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    SubtitlePart part = (SubtitlePart) next;
                    // The separator goes before every part except the first, and it stays outside
                    // any link span.
                    if (index > 0) {
                        builder.append(" \u00b7 ");
                    }
                    int start = builder.length();
                    builder.append(part.text);
                    LinkAction action = part.action;
                    if (action != null) {
                        // The span covers only this part's text. Flag 33 is
                        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text appended next to it does not
                        // join the link.
                        builder.setSpan(new LinkSpan(linkColor, action), start, builder.length(), 33);
                    }
                    index = nextIndex;
                }
                subtitleView.setText(builder);
                // LinkMovementMethod lets taps reach the link spans. A highlight colour of 0
                // removes the tint that would otherwise stay behind after a tap.
                subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
                subtitleView.setHighlightColor(0);
            } else {
                subtitleView.setMovementMethod(null);
                subtitleView.setText(!StringsKt.isBlank(subtitle) ? subtitle : artist);
            }
        } else if (!StringsKt.isBlank(subtitle)) {
            subtitleView.setMovementMethod(null);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setMovementMethod(null);
            subtitleView.setText(artist);
        }
        // The favourite and download icons use the accent tint when active and the theme's
        // secondary text colour otherwise.
        favoriteButton.setImageResource(isFavorite ? R.drawable.ic_music_favorite_filled : R.drawable.ic_music_favorite_outline);
        int favoriteTint;
        if (isFavorite) {
            favoriteTint = activity.getAccentColor();
        } else {
            favoriteTint = ThemeColors.resolve(root, android.R.attr.textColorSecondary, -7829368);
        }
        favoriteButton.setImageTintList(ColorStateList.valueOf(favoriteTint));
        downloadButton.setImageResource(isDownloaded ? R.drawable.ic_music_downloaded : R.drawable.ic_music_download);
        int downloadTint;
        if (isDownloaded) {
            downloadTint = activity.getAccentColor();
        } else {
            downloadTint = ThemeColors.resolve(root, android.R.attr.textColorSecondary, -7829368);
        }
        downloadButton.setImageTintList(ColorStateList.valueOf(downloadTint));
        // While a download is pending, the download button is hidden and disabled, and the
        // progress icon is shown in its place.
        downloadButton.setVisibility(!isDownloading ? View.VISIBLE : View.GONE);
        downloadButton.setEnabled(!isDownloading);
        downloadButton.setContentDescription(isDownloading ? activity.getString(R.string.music_download_started)
                : activity.getString(R.string.music_download_toggle));
        ((ImageView) views.progressIcon).setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        // The animator is started only if it is not already running, so the frequent rebinds from
        // notifyDataSetChanged do not restart the spin. On stop, rotation is reset to 0 so the
        // icon is not left tilted.
        if (isDownloading) {
            if (!animator.isRunning()) {
                animator.start();
            }
        } else {
            if (animator.isRunning()) {
                animator.cancel();
            }
            ((ImageView) views.progressIcon).setRotation(0.0F);
        }
        playButton.setImageResource(isCurrent && adapter.playing ? R.drawable.ic_music_pause : R.drawable.ic_music_play);
        // The play icon shows pause only for the current row while playing. The accent tint marks
        // the current row even while it is paused or preparing.
        playButton.setImageTintList(ColorStateList.valueOf(isCurrent ? activity.getAccentColor() : activity.getIconColor()));
        // Play is disabled only on the current row while it is preparing, which blocks repeated
        // taps during start-up.
        playButton.setEnabled(!isCurrent || !adapter.preparing);
        // With a playlist callback only the "more" button is shown
        boolean hasPlaylist = adapter.playlist != null;
        favoriteButton.setVisibility(!hasPlaylist ? View.VISIBLE : View.GONE);
        ((FrameLayout) views.downloadLayout).setVisibility(!hasPlaylist ? View.VISIBLE : View.GONE);
        playButton.setVisibility(!hasPlaylist ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(hasPlaylist ? View.VISIBLE : View.GONE);
        Map statuses = adapter.cloudStatuses;
        if (statuses == null) {
            cloudIcon.setVisibility(View.GONE);
        } else {
            // Tracks without an entry are treated as "local_only".
            String status = (String) statuses.get(key);
            if (status == null) {
                status = "local_only";
            }
            cloudIcon.setVisibility(View.VISIBLE);
            cloudIcon.setImageResource(CloudStatusResources.iconRes(status));
            cloudIcon.setContentDescription(activity.getString(CloudStatusResources.descriptionRes(status)));
        }
        // The title uses the accent colour for the current row and the theme's primary text colour
        // for every other row.
        titleView.setTextColor(isCurrent ? activity.getAccentColor() : ThemeColors.resolve(root, android.R.attr.textColorPrimary, -16777216));
        // Listeners are created again on every bind with this row's track, so a recycled holder
        // never acts on the track it showed before. Codes 0 to 4 select favourite, download, play,
        // more and row click.
        favoriteButton.setOnClickListener(new TrackClickListener(adapter, track, 0));
        downloadButton.setOnClickListener(new TrackClickListener(adapter, track, 1));
        playButton.setOnClickListener(new TrackClickListener(adapter, track, 2));
        moreButton.setOnClickListener(new TrackClickListener(adapter, track, 3));
        root.setOnClickListener(new TrackClickListener(adapter, track, 4));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = activity.getLayoutInflater().inflate(R.layout.item_music_track, parent, false);
        // i always holds the id currently being looked up, so the exception at the end names the
        // first view that is missing.
        int i = R.id.button_track_download;
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.button_track_download);
        if (imageButton != null) {
            i = R.id.button_track_favorite;
            ImageButton imageButton2 = (ImageButton) view.findViewById(R.id.button_track_favorite);
            if (imageButton2 != null) {
                i = R.id.button_track_more;
                ImageButton imageButton3 = (ImageButton) view.findViewById(R.id.button_track_more);
                if (imageButton3 != null) {
                    i = R.id.button_track_play;
                    ImageButton imageButton4 = (ImageButton) view.findViewById(R.id.button_track_play);
                    if (imageButton4 != null) {
                        i = R.id.icon_track_cloud;
                        ImageView imageView = (ImageView) view.findViewById(R.id.icon_track_cloud);
                        if (imageView != null) {
                            i = R.id.layout_track_download;
                            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.layout_track_download);
                            if (frameLayout != null) {
                                i = R.id.progress_track_download;
                                ImageView imageView2 = (ImageView) view.findViewById(R.id.progress_track_download);
                                if (imageView2 != null) {
                                    i = R.id.text_track_subtitle;
                                    TextView textView = (TextView) view.findViewById(R.id.text_track_subtitle);
                                    if (textView != null) {
                                        i = R.id.text_track_title;
                                        TextView textView2 = (TextView) view.findViewById(R.id.text_track_title);
                                        if (textView2 != null) {
                                            // The inflated root itself is the row's LinearLayout.
                                            LinearLayout linearLayout = (LinearLayout) view;
                                            TrackViews views = new TrackViews(0);
                                            views.root = linearLayout;
                                            views.downloadButton = imageButton;
                                            views.favoriteButton = imageButton2;
                                            views.moreButton = imageButton3;
                                            views.playButton = imageButton4;
                                            views.cloudIcon = imageView;
                                            views.downloadLayout = frameLayout;
                                            views.progressIcon = imageView2;
                                            views.subtitleText = textView;
                                            views.titleText = textView2;
                                            return new TrackViewHolder(this, views);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when one of the required views is absent from the inflated layout.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancelling here stops a recycled holder's spinner from running while it is off screen or
        // bound to another track.
        TrackViewHolder h = (TrackViewHolder) holder;
        h.getClass();
        Animator animator = h.animator;
        if (animator.isRunning()) {
            animator.cancel();
        }
        ((ImageView) h.views.progressIcon).setRotation(0.0F);
    }

    public final void updatePlayingState(String currentId, boolean preparing, boolean playing, boolean loading) {
        // The call returns without redrawing when nothing changed. Objects.equals lets either id
        // be null.
        if (java.util.Objects.equals(this.currentId, currentId) && this.preparing == preparing && this.loading == loading && this.playing == playing) {
            return;
        }
        this.currentId = currentId;
        this.preparing = preparing;
        this.loading = loading;
        this.playing = playing;
        // Every row is rebound, because both the row that was current and the row that becomes
        // current have to change.
        notifyDataSetChanged();
    }

    public final void submitSongs(List tracks, Set favoriteIds, Set downloadedIds, Set pendingIds, String currentId, boolean preparing, boolean playing, boolean loading, Map cloudStatuses) {
        // The list and the three sets must not be null. currentId and cloudStatuses may be null.
        tracks.getClass();
        favoriteIds.getClass();
        downloadedIds.getClass();
        pendingIds.getClass();
        // The collections are stored by reference, so later changes the caller makes to them
        // appear at the next bind.
        this.tracks = tracks;
        this.favoriteIds = favoriteIds;
        this.downloadedIds = downloadedIds;
        this.pendingIds = pendingIds;
        this.currentId = currentId;
        this.preparing = preparing;
        this.loading = loading;
        this.playing = playing;
        this.cloudStatuses = cloudStatuses;
        notifyDataSetChanged();
    }
}
