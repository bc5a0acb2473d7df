/*
 * Immutable value holding a playlist id, its manifest CID, the manifest and a gateway list, with
 * equality and hashing over all four fields.
 */
package unnamed;

import java.util.List;

public final class IppPlaylistDetail {
    public final String playlistId;
    public final String manifestCid;
    public final IppManifest manifest;
    public final List gateways;

    public IppPlaylistDetail(String playlistId, String manifestCid, IppManifest manifest, List gateways) {
        // Only gateways is checked here; a null list throws NullPointerException.
        gateways.getClass();
        this.playlistId = playlistId;
        this.manifestCid = manifestCid;
        this.manifest = manifest;
        this.gateways = gateways;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IppPlaylistDetail)) {
            return false;
        }
        IppPlaylistDetail other = (IppPlaylistDetail) obj;
        if (this.playlistId.equals(other.playlistId) && this.manifestCid.equals(other.manifestCid) && this.manifest.equals(other.manifest) && this.gateways.equals(other.gateways)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Combines the fields with the factor 31 in the order playlistId, manifestCid, manifest,
        // gateways, matching the fields that equals compares. It calls hashCode on each field, so
        // all four must be non-null.
        return this.gateways.hashCode() + ((this.manifest.hashCode() + ((this.playlistId.hashCode() * 31) + this.manifestCid.hashCode()) * 31) * 31);
    }

    public final String toString() {
        return "IppPlaylistDetail(playlistId=" + this.playlistId + ", manifestCid=" + this.manifestCid + ", manifest=" + this.manifest + ", gateways=" + this.gateways + ")";
    }
}
