/*
 * Immutable holder of image decode settings with value equality. equals compares every field:
 * enums and the ScaleResolver by identity, the rest through BindingChecks.areEqual. hashCode folds
 * the fields in the same order with multiplier 31. colorSpace and cacheKey may be null. hashCode
 * dereferences every other object field without a check, so those must be non-null before hashing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;

import java.util.Arrays;

public final class ImageDecodeOptions {
    public final Context context;
    public final Bitmap.Config bitmapConfig;
    public final ColorSpace colorSpace;
    public final ImageHolder resizeOptions;
    /**
     * Compared by reference in equals, so two equal but distinct resolver instances make the
     * options unequal.
     */
    public final ScaleResolver precision;
    public final boolean downsampleEnabled;
    public final boolean progressiveEnabled;
    public final boolean animatedEnabled;
    public final String cacheKey;
    public final PostprocessorChain postprocessor;
    public final RequestListenerSet requestListener;
    public final DecoderTargetSpec decoderTarget;
    public final CacheMode memoryCachePolicy;
    public final CacheMode diskCachePolicy;
    public final CacheMode networkPolicy;

    public ImageDecodeOptions(Context context, Bitmap.Config bitmapConfig, ColorSpace colorSpace, ImageHolder resizeOptions, ScaleResolver precision, boolean downsampleEnabled, boolean progressiveEnabled, boolean animatedEnabled, String cacheKey, PostprocessorChain postprocessor, RequestListenerSet requestListener, DecoderTargetSpec decoderTarget, CacheMode memoryCachePolicy, CacheMode diskCachePolicy, CacheMode networkPolicy) {
        this.context = context;
        this.bitmapConfig = bitmapConfig;
        this.colorSpace = colorSpace;
        this.resizeOptions = resizeOptions;
        this.precision = precision;
        this.downsampleEnabled = downsampleEnabled;
        this.progressiveEnabled = progressiveEnabled;
        this.animatedEnabled = animatedEnabled;
        this.cacheKey = cacheKey;
        this.postprocessor = postprocessor;
        this.requestListener = requestListener;
        this.decoderTarget = decoderTarget;
        this.memoryCachePolicy = memoryCachePolicy;
        this.diskCachePolicy = diskCachePolicy;
        this.networkPolicy = networkPolicy;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImageDecodeOptions)) {
            return false;
        }
        ImageDecodeOptions imageDecodeOptions = (ImageDecodeOptions) obj;
        // Fields are tested in declaration order, and the first mismatch ends the comparison.
        return BindingChecks.areEqual(this.context, imageDecodeOptions.context) && this.bitmapConfig == imageDecodeOptions.bitmapConfig && BindingChecks.areEqual(this.colorSpace, imageDecodeOptions.colorSpace) && BindingChecks.areEqual(this.resizeOptions, imageDecodeOptions.resizeOptions) && this.precision == imageDecodeOptions.precision && this.downsampleEnabled == imageDecodeOptions.downsampleEnabled && this.progressiveEnabled == imageDecodeOptions.progressiveEnabled && this.animatedEnabled == imageDecodeOptions.animatedEnabled && BindingChecks.areEqual(this.cacheKey, imageDecodeOptions.cacheKey) && BindingChecks.areEqual(this.postprocessor, imageDecodeOptions.postprocessor) && BindingChecks.areEqual(this.requestListener, imageDecodeOptions.requestListener) && BindingChecks.areEqual(this.decoderTarget, imageDecodeOptions.decoderTarget) && this.memoryCachePolicy == imageDecodeOptions.memoryCachePolicy && this.diskCachePolicy == imageDecodeOptions.diskCachePolicy && this.networkPolicy == imageDecodeOptions.networkPolicy;
    }

    @Override
    public final int hashCode() {
        // Each step computes h = (h + fieldHash) * 31, seeded with the context's hash times 31. A
        // null colorSpace or cacheKey contributes 0.
        int hashCode = this.context.hashCode() * 31;
        Bitmap.Config config = this.bitmapConfig;
        int hashCode2 = (config.hashCode() + hashCode) * 31;
        ColorSpace colorSpace = this.colorSpace;
        int hashCode3 = (hashCode2 + (colorSpace != null ? colorSpace.hashCode() : 0)) * 31;
        int hashCode4 = (this.resizeOptions.hashCode() + hashCode3) * 31;
        ScaleResolver scaleResolver = this.precision;
        // The three flags are mixed in the order downsample, progressive, animated. Swapping two
        // differing flags therefore usually changes the hash.
        int mixed = EncoderChainUtils.mixBoolean(EncoderChainUtils.mixBoolean(EncoderChainUtils.mixBoolean((scaleResolver.hashCode() + hashCode4) * 31, 31, this.downsampleEnabled), 31, this.progressiveEnabled), 31, this.animatedEnabled);
        String str = this.cacheKey;
        // The postprocessor is hashed by the contents of its steps array, not by its identity.
        int hashCode5 = ((mixed + (str != null ? str.hashCode() : 0)) * 31 + Arrays.hashCode(this.postprocessor.steps)) * 31;
        // The listener collection and the decoder target values are folded in through mixHash with
        // multiplier 31.
        int hashCode6 = EncoderChainUtils.mixHash(this.requestListener.listeners, hashCode5, 31);
        int hashCode7 = EncoderChainUtils.mixHash(this.decoderTarget.values, hashCode6, 31);
        int hashCode8 = (this.memoryCachePolicy.hashCode() + hashCode7) * 31;
        int hashCode9 = (this.diskCachePolicy.hashCode() + hashCode8) * 31;
        // The last policy is added without a final multiply, which ends the chain.
        return this.networkPolicy.hashCode() + hashCode9;
    }
}
