/*
 * Immutable value holding a playlist manifest: protocol, version, id, title, description, an
 * optional cover and a track list, with equals, hashCode and toString over all seven fields.
 */
package unnamed;

import java.util.List;

public final class IppManifest {
    public final String protocol;
    public final int version;
    public final String playlistId;
    public final String title;
    public final String description;
    public final Cover cover;
    public final List tracks;

    public IppManifest(String protocol, int version, String playlistId, String title, String description, Cover cover, List tracks) {
        this.protocol = protocol;
        this.version = version;
        this.playlistId = playlistId;
        this.title = title;
        this.description = description;
        this.cover = cover;
        this.tracks = tracks;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IppManifest)) {
            return false;
        }
        IppManifest ippManifest = (IppManifest) other;
        // title and cover are compared null-safely; protocol, playlistId, description and tracks
        // are dereferenced directly, so a null in any of them throws NullPointerException.
        return this.protocol.equals(ippManifest.protocol) && this.version == ippManifest.version && this.playlistId.equals(ippManifest.playlistId) && java.util.Objects.equals(this.title, ippManifest.title) && this.description.equals(ippManifest.description) && java.util.Objects.equals(this.cover, ippManifest.cover) && this.tracks.equals(ippManifest.tracks);
    }

    @Override
    public int hashCode() {
        int i = this.protocol.hashCode() * 31;
        // A 31-multiplier fold in field order, consistent with equals; a null title or cover
        // contributes 0.
        int h = (((((((i + this.version) * 31) + this.playlistId.hashCode()) * 31) + java.util.Objects.hashCode(this.title)) * 31) + this.description.hashCode()) * 31;
        Cover cover = this.cover;
        int i1 = (h + (cover == null ? 0 : cover.hashCode())) * 31;
        return this.tracks.hashCode() + i1;
    }

    @Override
    public String toString() {
        return "IppManifest(protocol=" + this.protocol + ", version=" + this.version + ", playlistId=" + this.playlistId + ", title=" + this.title + ", description=" + this.description + ", cover=" + this.cover + ", tracks=" + this.tracks + ")";
    }
}
