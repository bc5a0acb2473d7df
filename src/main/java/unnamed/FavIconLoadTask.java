package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Fetches a site's /favicon.ico for a home tile without an icon of its own, off the main thread;
 * caches it under key ("fav:" + domain) and shows it if the tile still shows url.
 */
public final class FavIconLoadTask implements Function0<Unit> {
    public final HomeShortcutAdapter adapter;
    public final String domain;
    public final String key;
    public final ShortcutViewHolder holder;
    public final String url;
    public final ShortcutItem item;

    public FavIconLoadTask(HomeShortcutAdapter adapter, String domain, String key, ShortcutViewHolder holder, String url, ShortcutItem item) {
        this.adapter = adapter;
        this.domain = domain;
        this.key = key;
        this.holder = holder;
        this.url = url;
        this.item = item;
    }

    @Override
    public Unit invoke() {
        Bitmap bitmap = null;
        // The site's own scheme is kept, so an http site is asked over http.
        String scheme = url.startsWith("http://") ? "http://" : "https://";
        try {
            HttpURLConnection connection = HomeShortcutAdapter.openConnection2(scheme + domain + "/favicon.ico");
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // The letter avatar stays.
        }
        IconLoadTask.show(adapter, key, bitmap, holder, url);
        return Unit.INSTANCE;
    }
}
