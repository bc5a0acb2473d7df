/*
 * Drives a RecyclerView that shows one of six row kinds, fixed for the adapter's lifetime by
 * viewType. The items, source and engine fields change meaning by mode. Most modes read rows from
 * items. Mode 3 keeps its click callback in items, its playlists in source and the cover servers
 * in engine. Mode 5 keeps the current search engine in engine. getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder all switch on the same final viewType, so each mode's
 * holders are built and bound by matching branches. Row taps go to RowClickListener or
 * ActionClickListener objects, which receive this adapter and the bound entity.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;
import com.renviro.app.data.BookmarkEntity;
import com.renviro.app.data.ChatGptConversationEntity;
import com.renviro.app.data.HistoryEntity;
import com.renviro.browser.R;

import io.legado.app.data.entities.SearchBook;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class MixedRowAdapter extends RecyclerView.Adapter {
    /**
     * Which list this adapter shows: 0 bookmarks, 1 ChatGPT conversations, 2 history,
     * 3 IPP playlists, 4 novel search hits, 5 omnibox suggestions.
     */
    public final int viewType;
    /**
     * Holds the row list in modes 0, 1, 2, 4 and 5. In mode 3 it holds the BooleanCallback
     * instead, and rows come from source.
     */
    public final Object items;
    /**
     * Mutable and mode-dependent: a Function1 in modes 0–2 and 4, the MenuActionHandler in mode 5,
     * and in mode 3 the playlist list that getItemCount and binding read.
     */
    public Object source;
    /**
     * Mutable and mode-dependent: a Function1 in modes 0–2, the SearchEngine whose icon marks
     * search suggestions in mode 5, and in mode 3 the server list that cover URLs are resolved
     * against. Mode 4 leaves it null.
     */
    public Object engine;

    /**
     * Mode 4 starts with an empty list and keeps the click function in source, so rows appear only
     * once items is filled.
     */
    public MixedRowAdapter(Function1 onItemClick) {
        this.viewType = 4;
        this.source = onItemClick;
        this.items = new ArrayList();
    }

    /**
     * Mode 3 starts with the empty Kotlin list for both playlists and servers, so no rows show
     * until source is replaced.
     */
    public MixedRowAdapter(BooleanCallback onClick) {
        this.viewType = 3;
        this.items = onClick;
        this.source = EmptyList.INSTANCE;
        this.engine = EmptyList.INSTANCE;
    }

    /**
     * The other constructors fix modes 3, 4 and 5, so this one serves the modes whose row list is
     * handed in, with source and engine as two callbacks.
     */
    public MixedRowAdapter(ArrayList items, Function1 source, Function1 engine, int viewType) {
        this.viewType = viewType;
        this.items = items;
        this.source = source;
        this.engine = engine;
    }

    /**
     * Mode 5 starts with no suggestions and with engine preset, so search rows have an icon to
     * show before any engine is chosen.
     */
    public MixedRowAdapter(MenuActionHandler onActionChanged) {
        this.viewType = 5;
        this.source = onActionChanged;
        this.items = new ArrayList();
        this.engine = SearchEngine.YANDEX;
    }

    @Override
    public final int getItemCount() {
        // Mode 3 counts source because items holds its callback there; every other mode counts
        // items.
        switch (this.viewType) {
            case 0:
                return ((ArrayList) this.items).size();
            case 1:
                return ((ArrayList) this.items).size();
            case 2:
                return ((ArrayList) this.items).size();
            case 3:
                return ((List) this.source).size();
            case 4:
                return ((ArrayList) this.items).size();
            default:
                return ((ArrayList) this.items).size();
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Only mode 5 has two holder types. The 0 or 1 returned here arrives as the i argument of
        // onCreateViewHolder, which picks the header or suggestion layout from it.
        switch (this.viewType) {
            case 5:
                OmniboxItem omniboxItem = (OmniboxItem) ((ArrayList) this.items).get(i);
                if (omniboxItem instanceof HeaderItem) {
                    return 0;
                }
                if (omniboxItem instanceof SuggestionItem) {
                    return 1;
                }
                // An unknown item type falls back to 0 and so gets a header holder.
                Logger3.logUnexpected();
                return 0;
            default:
                return super.getItemViewType(i);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolderBase, final int i) {
        CharSequence obj;
        switch (this.viewType) {
            // In bookmark rows the row tap is tagged 0 and the delete button 1, and
            // RowClickListener gets the same entity for both.
            case 0:
                BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) viewHolderBase;
                View view = bookmarkViewHolder.itemView;
                View view2 = bookmarkViewHolder.deleteButton;
                final BookmarkEntity bookmarkEntity = (BookmarkEntity) ((ArrayList) this.items).get(i);
                // A blank title falls back to the URL, so an untitled bookmark shows its URL both
                // as heading and below it.
                bookmarkViewHolder.titleView.setText(StringsKt.isBlank(bookmarkEntity.getTitle()) ? bookmarkEntity.getUrl() : bookmarkEntity.getTitle());
                bookmarkViewHolder.urlView.setText(bookmarkEntity.getUrl());
                view2.setContentDescription(view.getContext().getString(R.string.bookmarks_delete_item));
                view.setOnClickListener(new RowClickListener(this, bookmarkEntity, 0));
                view2.setOnClickListener(new RowClickListener(this, bookmarkEntity, 1));
                return;
            case 1:
                ChatGptViewHolder chatGptViewHolder = (ChatGptViewHolder) viewHolderBase;
                View view3 = chatGptViewHolder.deleteButton;
                View view4 = chatGptViewHolder.itemView;
                final ChatGptConversationEntity chatGptConversationEntity = (ChatGptConversationEntity) ((ArrayList) this.items).get(i);
                String str = chatGptConversationEntity.getTitle();
                String str2 = chatGptConversationEntity.getPreview();
                // A null or blank title is replaced by the generic title string.
                if ((str == null || StringsKt.isBlank(str))) {
                    str = view4.getContext().getString(R.string.chatgpt_title);
                }
                List list = AssistantPresets.legacyPresets;
                // When the agent slug matches a preset, the preset's name prefixes the title;
                // preset "Coder" and title "Fix" give "Coder Fix".
                AssistantPreset findPreset = AssistantPresets.findPreset(chatGptConversationEntity.getAgentSlug());
                chatGptViewHolder.titleView.setText(findPreset != null ? findPreset.name + " " + str : str);
                // Relative time is measured from now with one minute as the smallest unit. A
                // non-blank preview is appended after " · ", giving something like "5 minutes ago
                // · Hello" in an English locale.
                CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(chatGptConversationEntity.getUpdatedAt(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                if ((str2 == null || StringsKt.isBlank(str2))) {
                    obj = relativeTimeSpanString;
                } else {
                    obj = relativeTimeSpanString + " · " + str2;
                }
                chatGptViewHolder.metaView.setText(obj);
                view4.setOnClickListener(new RowClickListener(this, chatGptConversationEntity, 0));
                view3.setContentDescription(view4.getContext().getString(R.string.chatgpt_history_delete));
                view3.setOnClickListener(new RowClickListener(this, chatGptConversationEntity, 1));
                return;
            case 2:
                HistoryViewHolder historyViewHolder = (HistoryViewHolder) viewHolderBase;
                final HistoryEntity historyEntity = (HistoryEntity) ((ArrayList) this.items).get(i);
                // History rows use the same title fallback and click tags as bookmarks, but this
                // branch sets no content description on the delete button.
                historyViewHolder.titleView.setText(StringsKt.isBlank(historyEntity.getTitle()) ? historyEntity.getUrl() : historyEntity.getTitle());
                historyViewHolder.urlView.setText(historyEntity.getUrl());
                historyViewHolder.itemView.setOnClickListener(new RowClickListener(this, historyEntity, 0));
                View button = historyViewHolder.deleteButton;
                button.setOnClickListener(new RowClickListener(this, historyEntity, 1));
                return;
            case 3:
                IppPlaylistViewHolder ippPlaylistViewHolder = (IppPlaylistViewHolder) viewHolderBase;
                // In this mode playlists are read from source, not items.
                IppPlaylistSummary ippPlaylistSummary = (IppPlaylistSummary) ((List) this.source).get(i);
                View view5 = ippPlaylistViewHolder.itemView;
                ippPlaylistViewHolder.titleView.setText(ippPlaylistSummary.title);
                ImageView imageView = ippPlaylistViewHolder.coverView;
                // The holder's adapter is this adapter, because onCreateViewHolder passes this;
                // the cover servers are reached through it.
                MixedRowAdapter ownerAdapter = ippPlaylistViewHolder.adapter;
                List servers = (List) ownerAdapter.engine;
                // The cover is resolved from the playlist's cover cid and URI, with the other
                // source fields left empty. A null result leaves versionedCoverUrl null, and that
                // null is what ImageLoader.load receives.
                String coverUrl = UrlResolver.resolveUrl(new IppSource("", ippPlaylistSummary.coverCid, ippPlaylistSummary.coverUri, "", 0L), servers);
                String versionedCoverUrl = null;
                if (coverUrl != null) {
                    // A null updatedAt becomes "" before trimming; an empty version leaves the URL
                    // unchanged.
                    String version = StringsKt.trim(Objects.toString(ippPlaylistSummary.updatedAt, "")).toString();
                    if (version.length() == 0) {
                        versionedCoverUrl = coverUrl;
                    } else {
                        // Appends the cover version as a "_v" query parameter
                        String encodedVersion;
                        try {
                            encodedVersion = URLEncoder.encode(version, StandardCharsets.UTF_8.name());
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is always supported, so this branch exists only to satisfy the
                            // checked exception.
                            throw new IllegalStateException(e);
                        }
                        // For version "12 3", the encoded value is "12+3". A URL with no '?' gains
                        // "?_v=12+3" and one that already has a query gains "&_v=12+3", so a new
                        // updatedAt gives a different URL.
                        versionedCoverUrl = coverUrl + (StringsKt.contains(coverUrl, '?', false) ? "&_v=" : "?_v=") + encodedVersion;
                    }
                }
                ImageLoader.load(imageView, versionedCoverUrl);
                // The meta line starts with the formatted track count. A non-blank trimmed
                // description is added after " · ", e.g. the count text followed by " · Chill".
                String trimToEmpty = StringsKt.trim(Objects.toString(ippPlaylistSummary.description, "")).toString();
                TextView textView = ippPlaylistViewHolder.metaView;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(view5.getContext().getString(R.string.music_playlist_meta, Integer.valueOf(ippPlaylistSummary.trackCount)));
                if (trimToEmpty.length() > 0) {
                    stringBuilder.append(" · ");
                    stringBuilder.append(trimToEmpty);
                }
                textView.setText(stringBuilder.toString());
                view5.setOnClickListener(new ActionClickListener(ownerAdapter, ippPlaylistSummary, 11));
                return;
            case 4:
                NovelSearchViewHolder novelSearchViewHolder = (NovelSearchViewHolder) viewHolderBase;
                View view6 = novelSearchViewHolder.itemView;
                final SearchBook searchBook = (SearchBook) ((ArrayList) this.items).get(i);
                ParserContext parserContext = novelSearchViewHolder.binding;
                ((TextView) parserContext.titleView).setText(searchBook.getName());
                String author = searchBook.getAuthor();
                // When the origin name is null or blank, the raw origin is used in its place.
                String originName = searchBook.getOriginName();
                Iterable metaCandidates = CollectionUtilsKt.asListOf(new String[]{author,
                        (originName == null || StringsKt.isBlank(originName)) ? searchBook.getOrigin() : originName});
                ArrayList metaParts = new ArrayList();
                // Null or blank parts are dropped before joining. Author "A" with origin "S" gives
                // "A · S", a null author gives "S", and both missing gives "".
                for (Object part : metaCandidates) {
                    if (!(part == null || StringsKt.isBlank((String) part))) {
                        metaParts.add(part);
                    }
                }
                String join = String.join(" · ", metaParts);
                ((TextView) parserContext.metaView).setText(join);
                // The content description joins the book name and the meta line with a full-width
                // comma, skipping blank parts in the same way.
                Iterable descriptionCandidates = CollectionUtilsKt.asListOf(new String[]{searchBook.getName(), join});
                ArrayList descriptionParts = new ArrayList();
                for (Object part : descriptionCandidates) {
                    if (!(part == null || StringsKt.isBlank((String) part))) {
                        descriptionParts.add(part);
                    }
                }
                view6.setContentDescription(String.join("，", descriptionParts));
                view6.setOnClickListener(new ActionClickListener(this, searchBook, 13));
                return;
            default:
                // Mode 5: a header row only sets its title, while a suggestion row gets a title, a
                // kind label, an icon and a click listener.
                OmniboxItem omniboxItem = (OmniboxItem) ((ArrayList) this.items).get(i);
                if (omniboxItem instanceof HeaderItem) {
                    ((OmniboxHeaderViewHolder) viewHolderBase).titleView.setText(((HeaderItem) omniboxItem).title);
                    return;
                }
                if (omniboxItem instanceof SuggestionItem) {
                    OmniboxViewHolder omniboxViewHolder = (OmniboxViewHolder) viewHolderBase;
                    final SuggestionContent suggestionContent = ((SuggestionItem) omniboxItem).content;
                    TextView textView2 = omniboxViewHolder.title;
                    ImageView imageView2 = omniboxViewHolder.icon;
                    textView2.setText(suggestionContent.title);
                    View view7 = omniboxViewHolder.itemView;
                    Context context = view7.getContext();
                    SuggestionKind suggestionKind = suggestionContent.kind;
                    int kindLabel;
                    // Ordinals 3 and 4 share the query label and icon. An unknown ordinal is
                    // logged and the method returns before the meta, icon and listener are set.
                    switch (suggestionKind.ordinal()) {
                        case 0:
                            kindLabel = R.string.omnibox_kind_bookmark;
                            break;
                        case 1:
                            kindLabel = R.string.omnibox_kind_home;
                            break;
                        case 2:
                            kindLabel = R.string.omnibox_kind_history;
                            break;
                        case 3:
                        case 4:
                            kindLabel = R.string.omnibox_kind_query;
                            break;
                        default:
                            Logger3.logUnexpected();
                            return;
                    }
                    String string = context.getString(kindLabel);
                    TextView textView3 = omniboxViewHolder.meta;
                    int kindOrdinal = suggestionKind.ordinal();
                    // Query-like kinds show only the kind label
                    textView3.setText(kindOrdinal != 3 && kindOrdinal != 4 ? string + " · " + suggestionContent.detail : string);
                    // Search suggestions show the current engine's icon with the tint cleared. A
                    // recycled holder may still carry the tint set by the other branch.
                    if (suggestionKind == SuggestionKind.SEARCH) {
                        SearchEngine searchEngine = (SearchEngine) this.engine;
                        imageView2.setImageTintList((ColorStateList) null);
                        int engineIcon;
                        switch (searchEngine.ordinal()) {
                            case 0:
                                engineIcon = R.drawable.ic_engine_yandex;
                                break;
                            case 1:
                                engineIcon = R.drawable.ic_engine_google;
                                break;
                            case 2:
                                engineIcon = R.drawable.ic_engine_bing;
                                break;
                            case 3:
                                engineIcon = R.drawable.ic_engine_ddg;
                                break;
                            default:
                                Logger3.logUnexpected();
                                return;
                        }
                        imageView2.setImageResource(engineIcon);
                    } else {
                        // Other kinds use a generic icon, tinted with the theme's secondary text
                        // colour.
                        imageView2.setImageTintList(ColorStateList.valueOf(MaterialColors.getColor(imageView2, android.R.attr.textColorSecondary)));
                        int kindIcon;
                        switch (suggestionKind.ordinal()) {
                            case 0:
                                kindIcon = R.drawable.ic_menu_bookmark;
                                break;
                            case 1:
                                kindIcon = R.drawable.ic_nav_home_outline;
                                break;
                            case 2:
                                kindIcon = R.drawable.ic_menu_history;
                                break;
                            case 3:
                            case 4:
                                kindIcon = R.drawable.ic_nav_search_small;
                                break;
                            default:
                                Logger3.logUnexpected();
                                return;
                        }
                        imageView2.setImageResource(kindIcon);
                    }
                    view7.setOnClickListener(new ActionClickListener(this, suggestionContent, 16));
                } else {
                    // Items that are neither header nor suggestion are logged and left unbound.
                    Logger3.logUnexpected();
                }
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (this.viewType) {
            case 0:
                // Modes 0, 1 and 2 inflate the same history row layout, each wrapped in its own
                // holder class.
                return new BookmarkViewHolder(Objects.requireNonNull(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history_row, viewGroup, false)));
            case 1:
                return new ChatGptViewHolder(Objects.requireNonNull(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history_row, viewGroup, false)));
            case 2:
                return new HistoryViewHolder(Objects.requireNonNull(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history_row, viewGroup, false)));
            case 3:
                // The playlist holder keeps this adapter so that binding can reach the server list
                // held in engine.
                return new IppPlaylistViewHolder(this, Objects.requireNonNull(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ipp_playlist, viewGroup, false)));
            case 4:
                LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
                View inflate = from.inflate(R.layout.item_novel_search_row, viewGroup, false);
                // i2 records the id being looked up, so the failure message names the first
                // missing child; meta is checked before title.
                int i2 = R.id.text_hit_meta;
                TextView textView = (TextView) ViewLookup.findChildViewById(inflate, R.id.text_hit_meta);
                if (textView != null) {
                    i2 = R.id.text_hit_title;
                    TextView textView2 = (TextView) ViewLookup.findChildViewById(inflate, R.id.text_hit_title);
                    if (textView2 != null) {
                        return new NovelSearchViewHolder(new ParserContext(1, (LinearLayout) inflate, textView, textView2));
                    }
                }
                // If Diagnostics.fail returns instead of throwing, null is handed back as the
                // holder.
                Diagnostics.fail("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i2)));
                return null;
            default:
                LayoutInflater from2 = LayoutInflater.from(viewGroup.getContext());
                // i is the value from getItemViewType: 0 gives a header holder and any other value
                // a suggestion holder.
                if (i == 0) {
                    return new OmniboxHeaderViewHolder(Objects.requireNonNull(from2.inflate(R.layout.item_omnibox_header, viewGroup, false)));
                }
                return new OmniboxViewHolder(Objects.requireNonNull(from2.inflate(R.layout.item_omnibox_suggestion, viewGroup, false)));
        }
    }
}
