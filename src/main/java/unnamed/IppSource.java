/*
 * Immutable value describing one media source by quality, cid, URI, MIME type and bitrate. It has
 * field-by-field equality, a hash that agrees with it, and a readable toString.
 */
package unnamed;

public final class IppSource {
    public final String quality;
    public final String cid;
    public final String uri;
    public final String mimeType;
    public final long bitrate;

    public IppSource(String quality, String cid, String uri, String mimeType, long bitrate) {
        this.quality = quality;
        this.cid = cid;
        this.uri = uri;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
    }

    /**
     * The String fields of this object are compared with equals, so they must be non-null. bitrate
     * is compared numerically.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IppSource)) return false;
        IppSource that = (IppSource) other;
        return this.quality.equals(that.quality)
                && this.cid.equals(that.cid)
                && this.uri.equals(that.uri)
                && this.mimeType.equals(that.mimeType)
                && this.bitrate == that.bitrate;
    }

    /**
     * Folds the four strings in declaration order with multiplier 31, then adds the bitrate hash
     * last without multiplying it.
     */
    @Override
    public int hashCode() {
        int result = quality.hashCode() * 31;
        result = (result + cid.hashCode()) * 31;
        result = (result + uri.hashCode()) * 31;
        result = (result + mimeType.hashCode()) * 31;
        return Long.hashCode(bitrate) + result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("IppSource(quality=").append(quality).append(", cid=").append(cid).append(", uri=");
        builder.append(uri).append(", mimeType=").append(mimeType).append(", bitrate=");
        return builder.append(bitrate).append(")").toString();
    }
}
