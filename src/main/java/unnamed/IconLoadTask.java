package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Loads a home tile's icon off the main thread: kind 0 from a local file, kind 1 from an http(s)
 * address (through the local ECH proxy when it runs). A decoded icon is cached under key and shown
 * if the tile still shows url.
 */
public final class IconLoadTask implements Function0<Unit> {
    public final HomeShortcutAdapter adapter;
    public final String key;
    public final String path;
    public final ShortcutViewHolder holder;
    public final String url;
    public final int kind;

    public IconLoadTask(HomeShortcutAdapter adapter, String key, String path, ShortcutViewHolder holder, String url, int kind) {
        this.adapter = adapter;
        this.key = key;
        this.path = path;
        this.holder = holder;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        Bitmap bitmap = null;
        try {
            if (kind == 0) {
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                HttpURLConnection connection = HomeShortcutAdapter.openConnection2(path);
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            // The letter avatar stays.
        }
        show(adapter, key, bitmap, holder, url);
        return Unit.INSTANCE;
    }

    /** Caches a loaded icon and shows it on the main thread while the tile still shows url. */
    public static void show(HomeShortcutAdapter adapter, String key, Bitmap bitmap, ShortcutViewHolder holder, String url) {
        if (bitmap == null) {
            return;
        }
        adapter.iconCache.put(key, bitmap);
        adapter.mainHandler.post(() -> {
            if (url.equals(holder.icon.getTag())) {
                holder.icon.setImageBitmap(bitmap);
            }
        });
    }
}
