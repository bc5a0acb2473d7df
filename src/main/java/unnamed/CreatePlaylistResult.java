/*
 * Immutable value holding a playlist id and a status string, with equality based on both fields.
 * equals and hashCode call methods on both fields, so neither may be null.
 */
package unnamed;

public final class CreatePlaylistResult {

    public final String playlistId;
    public final String status;

    public CreatePlaylistResult(String playlistId, String status) {
        this.playlistId = playlistId;
        this.status = status;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CreatePlaylistResult)) {
            return false;
        }
        CreatePlaylistResult createPlaylistResult = (CreatePlaylistResult) other;
        return this.playlistId.equals(createPlaylistResult.playlistId) && this.status.equals(createPlaylistResult.status);
    }

    @Override
    public final int hashCode() {
        // The result is 31 times the id's hash plus the status hash. For example, id "a" (97) and
        // status "b" (98) give 31*97+98 = 3105.
        return this.status.hashCode() + (this.playlistId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "CreatePlaylistResult(playlistId=" + this.playlistId + ", status=" + this.status + ')';
    }
}
