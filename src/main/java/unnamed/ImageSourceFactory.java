/*
 * Builds an image fetcher for a source object, with kind choosing the expected source type:
 * Bitmap, ByteBuffer, Drawable, File or Uri. The Uri kinds return null when the scheme check or
 * the support check rejects the URI.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.nio.ByteBuffer;

public final class ImageSourceFactory implements ImageFetcherFactory {
	public final int kind;

	public ImageSourceFactory(final int kind) {
		this.kind = kind;
	}

	@Override
	public final ImageFetcher create(final Object o, final ImageDecodeOptions imageDecodeOptions) {
		// The source is cast without a check, so a kind paired with the wrong source type throws
		// ClassCastException.
		switch (this.kind) {
			// Any kind outside 0–5 accepts only URIs with the android.resource scheme.
			default: {
				final Uri uri = (Uri)o;
				if (BindingChecks.areEqual(uri.getScheme(), "android.resource")) {
					return new UriFetcher(uri, imageDecodeOptions, 2);
				}
				return null;
			}
			case 5: {
				final File file = (File)o;
				return new FileImageSource(file);
			}
			case 4: {
				final Drawable drawable = (Drawable)o;
				return new DecodedImage(drawable, imageDecodeOptions, 2);
			}
			case 3: {
				final Uri uri2 = (Uri)o;
				if (BindingChecks.areEqual(uri2.getScheme(), "content")) {
					return new UriFetcher(uri2, imageDecodeOptions, 1);
				}
				return null;
			}
			case 2: {
				final ByteBuffer byteBuffer = (ByteBuffer)o;
				return new DecodedImage(byteBuffer, imageDecodeOptions, 1);
			}
			case 1: {
				final Bitmap bitmap = (Bitmap)o;
				return new DecodedImage(bitmap, imageDecodeOptions, 0);
			}
			case 0: {
				final Uri uri3 = (Uri)o;
				if (CoilDefaults.isSupported(uri3)) {
					return new UriFetcher(uri3, imageDecodeOptions, 0);
				}
				return null;
			}
		}
	}
}
