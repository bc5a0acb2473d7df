/*
 * Immutable value object for one playlist summary: seven String fields and an int track count, all
 * set once by the constructor. equals, hashCode and toString each use all eight fields, so two
 * summaries match only when every field matches.
 */
package unnamed;

public final class IppPlaylistSummary {
    public final String playlistId;

    public final String title;

    public final String description;

    public final String coverCid;

    public final String coverUri;

    public final String manifestCid;

    public final int trackCount;

    public final String updatedAt;

    public IppPlaylistSummary(String playlistId, String title, String description, String coverCid, String coverUri, String manifestCid, int trackCount, String updatedAt) {
        this.playlistId = playlistId;
        this.title = title;
        this.description = description;
        this.coverCid = coverCid;
        this.coverUri = coverUri;
        this.manifestCid = manifestCid;
        this.trackCount = trackCount;
        this.updatedAt = updatedAt;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof IppPlaylistSummary)) {
            return false;
        }
        IppPlaylistSummary other = (IppPlaylistSummary) object;
        // String fields are compared by calling equals on this instance's value, so they must be
        // non-null here or NullPointerException is thrown; trackCount uses ==.
        return this.playlistId.equals(other.playlistId) && this.title.equals(other.title) && this.description.equals(other.description) && this.coverCid.equals(other.coverCid) && this.coverUri.equals(other.coverUri) && this.manifestCid.equals(other.manifestCid) && this.trackCount == other.trackCount && this.updatedAt.equals(other.updatedAt);
    }

    @Override
    public final int hashCode() {
        // Folds with multiplier 31 in declared field order and wraps on int overflow; for example,
        // if every string hashed to 0 and trackCount were 3, the result would be 3 * 31 = 93.
        int hash = this.playlistId.hashCode() * 31;
        hash = (hash + this.title.hashCode()) * 31;
        hash = (hash + this.description.hashCode()) * 31;
        hash = (hash + this.coverCid.hashCode()) * 31;
        hash = (hash + this.coverUri.hashCode()) * 31;
        hash = (hash + this.manifestCid.hashCode()) * 31;
        hash = (hash + this.trackCount) * 31;
        return this.updatedAt.hashCode() + hash;
    }

    @Override
    public final String toString() {
        // Produces IppPlaylistSummary(playlistId=..., title=..., ..., updatedAt=...) in field
        // order.
        StringBuilder builder = new StringBuilder("IppPlaylistSummary(playlistId=").append(this.playlistId).append(", title=").append(this.title).append(", description=");
        builder.append(this.description).append(", coverCid=").append(this.coverCid).append(", coverUri=");
        builder.append(this.coverUri).append(", manifestCid=").append(this.manifestCid).append(", trackCount=");
        return builder.append(this.trackCount).append(", updatedAt=").append(this.updatedAt).append(")").toString();
    }
}
