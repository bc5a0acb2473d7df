/*
 * Immutable pair of bytes downloaded and total bytes, compared by value; equals and hashCode use
 * both fields, and toString labels the value as Progress.
 */
package unnamed;

public final class Progress2 {
    public final long bytesDownloaded;
    public final long totalBytes;

    public Progress2(long bytesDownloaded, long totalBytes) {
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Progress2)) {
            return false;
        }
        Progress2 progress = (Progress2) other;
        return this.bytesDownloaded == progress.bytesDownloaded && this.totalBytes == progress.totalBytes;
    }

    @Override
    public int hashCode() {
        // Combines the two Long hashes with multiplier 31, consistent with equals.
        return (Long.hashCode(this.bytesDownloaded) * 31) + Long.hashCode(this.totalBytes);
    }

    @Override
    public String toString() {
        return "Progress(bytesDownloaded=" + this.bytesDownloaded + ", totalBytes=" + this.totalBytes + ")";
    }
}
