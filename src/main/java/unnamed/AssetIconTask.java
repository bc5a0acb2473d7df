package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Loads a home tile's icon bundled in the app's assets (a plain path such as "icons/x.png") off
 * the main thread, caches it under "asset:" + path and shows it if the tile still shows url.
 */
public final class AssetIconTask implements Function0<Unit> {
    public final HomeShortcutAdapter adapter;
    public final String path;
    public final ShortcutViewHolder holder;
    public final String url;
    public final int kind;

    public AssetIconTask(HomeShortcutAdapter adapter, String path, ShortcutViewHolder holder, String url, int kind) {
        this.adapter = adapter;
        this.path = path;
        this.holder = holder;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        Bitmap bitmap = null;
        try (InputStream in = holder.itemView.getContext().getAssets().open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // The letter avatar stays.
        }
        IconLoadTask.show(adapter, "asset:".concat(path), bitmap, holder, url);
        return Unit.INSTANCE;
    }
}
