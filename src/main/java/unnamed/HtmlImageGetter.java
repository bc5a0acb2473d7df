/*
 * Loads images into ImageTargets. load normalises the target's destination and accepts only
 * bounded base64 data URIs or absolute HTTPS URLs with a host and no user info. A rejected URL
 * gets a tinted fallback icon directly. An accepted one is enqueued on the configured image
 * loader, and its handle is recorded in pendingRequests under the target. cancel removes that
 * handle and stops the work behind it. placeholder builds the same coloured rectangle that load
 * uses while a request is pending.
 */
package unnamed;

import kotlin.text.StringsKt;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.renviro.browser.R;

import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HtmlImageGetter extends PlaceholderCallbacks {
    public final ImageLoaderConfig config;
    /**
     * Maps each target to the handle of its enqueued request. load adds entries and cancel removes
     * them. A target with no entry makes cancel a no-op.
     */
    public final HashMap<ImageTarget, RequestHandle> pendingRequests;

    public HtmlImageGetter(ImageLoaderConfig config) {
        this.config = config;
        this.pendingRequests = new HashMap<>(2);
    }

    @Override
    public final void cancel(ImageTarget placeholder) {
        boolean replaced;
        RequestHandle remove = this.pendingRequests.remove(placeholder);
        if (remove != null) {
            int kind = remove.kind;
            Object owner = remove.owner;
            // A handle of kind 0 owns a task, which is cancelled only while still active. Any
            // other kind owns a view.
            switch (kind) {
                case 0:
                    CancellableTask task = (DeferredTask) owner;
                    if (task.isActive()) {
                        task.cancel(null);
                        return;
                    }
                    return;
                default:
                    View view = (View) owner;
                    ViewRequestManager manager = CoilDefaults.requestManager(view);
                    // The view's request manager is disposed only if its current handle is still
                    // this one, so a newer request on the same view is left running.
                    synchronized (manager) {
                        replaced = remove != manager.currentHandle;
                    }
                    if (replaced) {
                        return;
                    }
                    CoilDefaults.requestManager(view).dispose();
                    return;
            }
        }
    }

    @Override
    public final void load(ImageTarget target) {
        Integer noResource = 0;
        ImageLoaderConfig config = this.config;
        int tint = config.iconTint;
        int width = config.targetWidth;
        int iconSize = config.iconSize;
        Context context = config.context;
        String destination = target.destination;
        // The destination is passed as both arguments to normalize, and the result is screened
        // below.
        String url = MessageBuilder.normalize(destination, destination);
        // Only bounded inline base64 images and absolute https URLs without user info are loaded.
        boolean allowed = false;
        if (StringMatcher.startsWith(url, "data:image/", true)) {
            // A data URI is accepted only if it is at most 262144 characters, which is 256 × 1024,
            // and contains "base64," in any letter case.
            if (url.length() <= 262144 && StringsKt.contains(url, "base64,", true)) {
                allowed = true;
            }
        } else {
            Object parsed;
            // A URL the URI constructor rejects is wrapped as a ParseFailure and then treated as
            // null, so it is not loaded.
            try {
                parsed = new URI(url);
            } catch (Throwable th) {
                parsed = new ParseFailure(th);
            }
            URI uri = (URI) (parsed instanceof ParseFailure ? null : parsed);
            // The scheme check ignores case, so "HTTPS" passes and "http" does not. The host must
            // be non-blank, and any user info such as "name@" in the authority rejects the URL.
            if (uri != null && uri.isAbsolute() && StringMatcher.textEquals(uri.getScheme(), "https", true)) {
                String host = uri.getHost();
                if (host != null && !StringsKt.isBlank(host) && uri.getUserInfo() == null) {
                    allowed = true;
                }
            }
        }
        if (!allowed) {
            // The fallback is a mutated copy of the menu image icon, tinted and sized to an
            // iconSize square. It is handed over only if the target has a callback.
            Drawable icon = DrawableLoader.load(context, R.drawable.ic_menu_image);
            Drawable mutate = icon.mutate();
            mutate.setTint(tint);
            mutate.setBounds(0, 0, iconSize, iconSize);
            if (target.getCallback() != null) {
                // The bounds are empty only when iconSize is 0 or negative. In that case the
                // icon's intrinsic size is used instead.
                if (mutate.getBounds().isEmpty()) {
                    mutate.setBounds(new Rect(0, 0, mutate.getIntrinsicWidth(), mutate.getIntrinsicHeight()));
                }
                target.setResult(mutate);
            }
            return;
        }
        // The same flag object is given to the request target. After enqueue, the handle is stored
        // only if the flag is still false, so nothing is stored once the target has set it.
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        AnalyticsRepo requestTarget = new AnalyticsRepo(false, this, target, atomicBoolean);
        RequestBuilder builder = new RequestBuilder(context);
        builder.data = url;
        PixelDimension pixelDimension = new PixelDimension(width);
        // Requests decoding at targetWidth by targetHeight pixels with inexact precision, hardware
        // bitmaps off, and memory and disk caching on.
        builder.sizeResolver = new FixedSizeResolver(new ImageHolder(pixelDimension, new PixelDimension(config.targetHeight)));
        builder.resolvedLifecycle = null;
        builder.resolvedSizeResolver = null;
        builder.resolvedScale = null;
        builder.precision = FitPrecision.INEXACT;
        builder.allowHardware = Boolean.FALSE;
        builder.diskCachePolicy = builder.memoryCachePolicy = CacheMode.ENABLED;
        Drawable colorDrawable = new ColorDrawable(config.placeholderColor);
        // The placeholder is at least as wide as the icon. For example, targetWidth 0 and iconSize
        // 48 give a 48 by placeholderHeight rectangle.
        int max = Math.max(width, iconSize);
        colorDrawable.setBounds(0, 0, max, config.placeholderHeight);
        builder.placeholder = colorDrawable;
        builder.placeholderResId = noResource;
        Drawable errorIcon = DrawableLoader.load(context, R.drawable.ic_menu_image);
        Drawable errorMutate = errorIcon.mutate();
        errorMutate.setTint(tint);
        errorMutate.setBounds(0, 0, iconSize, iconSize);
        builder.error = errorMutate;
        builder.errorResId = noResource;
        builder.target = requestTarget;
        builder.resolvedLifecycle = null;
        builder.resolvedSizeResolver = null;
        builder.resolvedScale = null;
        LoadRequest request = builder.build();
        RequestHandle handle = config.imageLoader.enqueue(request);
        if (!atomicBoolean.get()) {
            atomicBoolean.set(true);
            this.pendingRequests.put(target, handle);
        }
    }

    @Override
    public final Drawable placeholder(ImageTarget target) {
        ImageLoaderConfig config = this.config;
        Drawable drawableNoPlaceholder = new ColorDrawable(config.placeholderColor);
        int width = config.targetWidth;
        int iconSize = config.iconSize;
        drawableNoPlaceholder.setBounds(0, 0, Math.max(width, iconSize), config.placeholderHeight);
        return drawableNoPlaceholder;
    }
}
