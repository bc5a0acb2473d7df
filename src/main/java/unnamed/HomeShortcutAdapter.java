/*
 * RecyclerView adapter for the home screen's shortcut grid. Fixed feature tiles come first (novel,
 * chatgpt, an optional music tile, then feedback), followed by the user's shortcuts, then an "add"
 * tile that is hidden in compact mode. getItemViewType maps positions to view types,
 * onCreateViewHolder maps view types to layouts, and onBindViewHolder fills each tile. User
 * shortcut icons resolve from a file, web, asset or favicon source through a shared LRU cache. A
 * cache miss shows a letter avatar at once and starts a daemon thread to load the real image.
 * openConnection2 builds HTTP connections that use the local proxy when it is running.
 */
package unnamed;

import kotlin.text.StringsKt;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.app.ech.EchDaemonService;
import com.renviro.browser.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Objects;

import kotlin.collections.EmptyList;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

public final class HomeShortcutAdapter extends RecyclerView.Adapter {
    public static final int[] COLORS = {-10720320, -14244198, -1092784, -5552196, -12409355, -36797, -10044566, -1294214, -7508381};
    public boolean compact;
    public CallbackDispatcher2 holder;
    public final MenuActionHandler onEvent;
    public final OpenCallback onOpen;
    public final MainActivityAction removeAction;
    public final MainActivityAction novelAction;
    public final MainActivityAction chatgptAction;
    public final MainActivityAction musicAction;
    public final MainActivityAction feedbackAction;
    /**
     * User shortcuts, shown after the fixed tiles. The list starts empty, so a new adapter shows
     * only the fixed tiles and the add tile.
     */
    public List items = EmptyList.INSTANCE;
    /**
     * Controls the music tile. It shifts the feedback tile and every user shortcut by one
     * position.
     */
    public boolean hasExtraShortcut;
    public final Handler mainHandler;
    /**
     * Holds up to 64 bitmaps, because LruCache counts entries when sizeOf is not overridden. Keys
     * carry a source prefix ("asset:", "remote:", "file:", "fav:"), so the same string loaded from
     * different sources never collides.
     */
    public final LruCache iconCache = new LruCache(64);

    public HomeShortcutAdapter(MenuActionHandler menuActionHandler, OpenCallback openCallback, MainActivityAction mainActivityAction, MainActivityAction mainActivityAction2, MainActivityAction mainActivityAction3, MainActivityAction mainActivityAction4, MainActivityAction mainActivityAction5) {
        this.onEvent = menuActionHandler;
        this.onOpen = openCallback;
        this.removeAction = mainActivityAction;
        this.novelAction = mainActivityAction2;
        this.chatgptAction = mainActivityAction3;
        this.musicAction = mainActivityAction4;
        this.feedbackAction = mainActivityAction5;
        this.hasExtraShortcut = true;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Number of feature tiles ahead of the user shortcuts: 4 when the music tile is shown,
     * otherwise 3. Positions in items are offset by this value.
     */
    public final int getFixedItemCount() {
        return this.hasExtraShortcut ? 4 : 3;
    }

    /**
     * Fills a fixed feature tile. The label doubles as the content description, and the click runs
     * the given action.
     */
    public final void bindShortcut(ShortcutViewHolder shortcutViewHolder, int titleRes, int iconRes, String tag, Function0 action) {
        View view = shortcutViewHolder.itemView;
        String string = view.getContext().getString(titleRes);
        shortcutViewHolder.label.setText(string);
        ImageView imageView = shortcutViewHolder.icon;
        imageView.setImageResource(iconRes);
        // Tints the monochrome icon with the theme's primary text color. The TypedArray is
        // recycled right after reading index 0.
        TypedArray obtainStyledAttributes = imageView.getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        ColorStateList colorStateList = obtainStyledAttributes.getColorStateList(0);
        obtainStyledAttributes.recycle();
        imageView.setImageTintList(colorStateList);
        imageView.setTag(tag);
        // Recycled views may have been bound as user shortcuts, which set compact alpha and scale
        // and a long-click listener. These values are reset here so a feature tile never inherits
        // them.
        view.setAlpha(1.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setContentDescription(string);
        view.setOnClickListener(new ActionClickListener(this, action, 8));
        view.setOnLongClickListener(null);
        view.setLongClickable(false);
    }

    /**
     * True for view types 1 to 5 (the add tile and the four feature tiles). False for 0, the
     * user-shortcut type, and for any other value.
     */
    public static boolean isSpecialType(int value) {
        if (value != 1 && value != 2 && value != 3 && value != 4) {
            return value == 5;
        }
        return true;
    }

    @Override
    public final int getItemCount() {
        // Example: music tile shown, two shortcuts, not compact gives 4 + 2 + 1 = 7 positions.
        // Positions 4 and 5 are shortcuts and position 6 is the add tile.
        return getFixedItemCount() + this.items.size() + (this.compact ? 0 : 1);
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions 0 and 1 are always novel (type 2) and chatgpt (type 3). Feedback (type 5)
        // lands at 3 with the music tile (type 4 at 2), or at 2 without it.
        if (position == 0) {
            return 2;
        }
        if (position == 1) {
            return 3;
        }
        int i = 2;
        if (this.hasExtraShortcut) {
            if (position == 2) {
                return 4;
            }
            i = 3;
        }
        if (position == i) {
            return 5;
        }
        // Only the position right after the last shortcut, and only outside compact mode, is the
        // add tile (type 1). Every other position is a user shortcut (type 0).
        return (!this.compact && position == getFixedItemCount() + this.items.size()) ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // The add tile has no content to bind. It only gets its click handler, and its long-click
        // handler is cleared.
        if (holder instanceof AddShortcutViewHolder) {
            view.setOnClickListener(new ClickDispatcher(this, 7));
            view.setOnLongClickListener(null);
            return;
        }
        if (holder instanceof ShortcutViewHolder) {
            ShortcutViewHolder shortcutViewHolder = (ShortcutViewHolder) holder;
            int itemViewType = shortcutViewHolder.getItemViewType();
            if (itemViewType == 2) {
                bindShortcut(shortcutViewHolder, R.string.novel_title, R.drawable.ic_home_novel, "novel", this.novelAction);
                return;
            }
            if (itemViewType == 3) {
                bindShortcut(shortcutViewHolder, R.string.chatgpt_title, R.drawable.ic_home_chatgpt, "chatgpt", this.chatgptAction);
                return;
            } else if (itemViewType == 4) {
                bindShortcut(shortcutViewHolder, R.string.music_title, R.drawable.ic_home_music, "music", this.musicAction);
                return;
            } else if (itemViewType == 5) {
                bindShortcut(shortcutViewHolder, R.string.feedback_title, R.drawable.ic_home_feedback, "feedback", this.feedbackAction);
                return;
            }
            // Converts the adapter position to a list index. Example: music tile shown, position 5
            // maps to items[1].
            ShortcutItem shortcutItem = (ShortcutItem) this.items.get(position - getFixedItemCount());
            TextView textView = shortcutViewHolder.label;
            View itemView = shortcutViewHolder.itemView;
            ImageView imageView = shortcutViewHolder.icon;
            String title = shortcutItem.title;
            String url = shortcutItem.url;
            // Falls back to the URL when the title is blank, so the tile is never unlabeled.
            textView.setText(StringsKt.isBlank(title) ? url : title);
            // Clears any theme tint left by a recycled feature tile, so loaded favicons and images
            // keep their own colors.
            imageView.setImageTintList(null);
            imageView.setTag(url);
            // Compact mode slightly fades and enlarges user shortcuts. bindShortcut resets these
            // values for feature tiles.
            itemView.setAlpha(this.compact ? 0.92f : 1.0f);
            itemView.setScaleX(this.compact ? 1.04f : 1.0f);
            itemView.setScaleY(this.compact ? 1.04f : 1.0f);
            itemView.setContentDescription(null);
            itemView.setOnClickListener(new ActionClickListener(this, shortcutItem, 7));
            itemView.setOnLongClickListener(new ShortcutLongClickListener(1, this, shortcutViewHolder, shortcutItem));
            String iconPath = shortcutItem.iconUrl;
            LruCache lruBitmapCache = this.iconCache;
            if (iconPath != null && !StringsKt.isBlank(iconPath)) {
                if (!StringsKt.startsWith(iconPath, "/", false) && !StringsKt.startsWith(iconPath, "file:", false)) {
                    if (!StringsKt.startsWith(iconPath, "http://", true) && !StringsKt.startsWith(iconPath, "https://", true)) {
                        // Neither a local file nor a web address: treated as a bundled asset
                        Bitmap assetBitmap = (Bitmap) lruBitmapCache.get("asset:".concat(iconPath));
                        if (assetBitmap != null) {
                            imageView.setImageBitmap(assetBitmap);
                            return;
                        }
                        imageView.setImageBitmap(AppHelper.createLetterAvatar(textView.getText().toString()));
                        // Kotlin's thread(start, isDaemon, contextClassLoader, name, priority,
                        // block) starts a daemon thread at once. A priority of -1 leaves the
                        // default priority unchanged.
                        ThreadsKt.thread(true, true, null, null, -1, new AssetIconTask(this, iconPath, shortcutViewHolder, url, 3));
                        return;
                    }
                    String remoteKey = "remote:".concat(iconPath);
                    Bitmap remoteBitmap = (Bitmap) lruBitmapCache.get(remoteKey);
                    if (remoteBitmap != null) {
                        imageView.setImageBitmap(remoteBitmap);
                        return;
                    }
                    imageView.setImageBitmap(AppHelper.createLetterAvatar(textView.getText().toString()));
                    ThreadsKt.thread(true, true, null, null, -1, new IconLoadTask(this, remoteKey, iconPath, shortcutViewHolder, url, 1));
                    return;
                }
                // "file:/data/a.png" and "/data/a.png" both reduce to "/data/a.png" and share the
                // key "file:/data/a.png", so one load serves either spelling.
                String filePath = StringsKt.removePrefix(iconPath, "file:");
                String fileKey = "file:".concat(filePath);
                Bitmap fileBitmap = (Bitmap) lruBitmapCache.get(fileKey);
                if (fileBitmap != null) {
                    imageView.setImageBitmap(fileBitmap);
                    return;
                }
                imageView.setImageBitmap(AppHelper.createLetterAvatar(textView.getText().toString()));
                ThreadsKt.thread(true, true, null, null, -1, new IconLoadTask(this, fileKey, filePath, shortcutViewHolder, url, 0));
                return;
            }
            Object host;
            try {
                host = Uri.parse(url).getHost();
            } catch (Throwable e) {
                host = new FailureResult(e);
            }
            // A parse failure, like a URL without a host, leaves the domain as "", which yields
            // the key "fav:".
            String hostName = (String) (host instanceof FailureResult ? null : host);
            String domain = hostName == null ? "" : hostName;
            String favKey = "fav:".concat(domain);
            Bitmap favBitmap = (Bitmap) lruBitmapCache.get(favKey);
            if (favBitmap != null) {
                imageView.setImageBitmap(favBitmap);
            } else {
                String itemTitle = shortcutItem.title;
                // The avatar letter comes from the title, or from the domain when the title is
                // blank. This differs from the label, which falls back to the full URL.
                imageView.setImageBitmap(AppHelper.createLetterAvatar(StringsKt.isBlank(itemTitle) ? domain : itemTitle));
                // A blank domain has nothing to fetch, so the letter avatar stays in place.
                if (!StringsKt.isBlank(domain)) {
                    ThreadsKt.thread(true, true, null, null, -1, new FavIconLoadTask(this, domain, favKey, shortcutViewHolder, shortcutItem.url, shortcutItem));
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Types 2 to 5 each get their own feature layout, type 1 gets the add layout, and type 0
        // or any other value gets the plain shortcut layout.
        if (viewType != 1) {
            if (viewType != 2) {
                if (viewType != 3) {
                    if (viewType != 4) {
                        if (viewType != 5) {
                            return new ShortcutViewHolder(Objects.requireNonNull(inflater.inflate(R.layout.item_home_shortcut, viewGroup, false)));
                        }
                        return new ShortcutViewHolder(Objects.requireNonNull(inflater.inflate(R.layout.item_home_shortcut_feedback, viewGroup, false)));
                    }
                    return new ShortcutViewHolder(Objects.requireNonNull(inflater.inflate(R.layout.item_home_shortcut_music, viewGroup, false)));
                }
                return new ShortcutViewHolder(Objects.requireNonNull(inflater.inflate(R.layout.item_home_shortcut_chatgpt, viewGroup, false)));
            }
            return new ShortcutViewHolder(Objects.requireNonNull(inflater.inflate(R.layout.item_home_shortcut_novel, viewGroup, false)));
        }
        return new AddShortcutViewHolder(Objects.requireNonNull(inflater.inflate(R.layout.item_home_shortcut_add, viewGroup, false)));
    }

    // Routes the request through the local ECH proxy when it is active, keeping the original host in the Host header.
    public static HttpURLConnection openConnection2(String url) throws IOException {
        // Connects directly when network backoff is active or the proxy daemon process is not
        // alive.
        if (NetworkErrorBackoff.isBackedOff() || !ProxyRules.isAlive(EchDaemonService.daemonProcess)) {
            URLConnection openConnection = new URL(url).openConnection();
            return (HttpURLConnection) openConnection;
        }
        Uri uri = Uri.parse(url);
        StringBuilder path = new StringBuilder();
        String encodedPath = uri.getEncodedPath();
        if (encodedPath == null || encodedPath.length() <= 0) {
            encodedPath = null;
        }
        if (encodedPath == null) {
            encodedPath = "/";
        }
        path.append(encodedPath);
        String encodedQuery = uri.getEncodedQuery();
        if (encodedQuery != null) {
            path.append("?");
            path.append(encodedQuery);
        }
        String proxyUrl = "http://127.0.0.1:20264" + path.toString();
        URLConnection proxyConnection = new URL(proxyUrl).openConnection();
        HttpURLConnection httpURLConnection = (HttpURLConnection) proxyConnection;
        String host = uri.getHost();
        // Sends an empty Host value when the URL has no host, rather than omitting the header.
        httpURLConnection.setRequestProperty("Host", host != null ? host : "");
        return httpURLConnection;
    }
}
