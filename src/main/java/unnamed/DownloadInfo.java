package unnamed;

/** What FileDownloader learned from the answer it is about to write, for the name refiner. */
public final class DownloadInfo {
    public final String url;
    public final String mimeType;
    public final String contentDisposition;
    public final String etag;
    public final boolean acceptRanges;
    public final long contentLength;

    public DownloadInfo(String url, String mimeType, String contentDisposition, String etag, boolean acceptRanges, long contentLength) {
        this.url = url;
        this.mimeType = mimeType;
        this.contentDisposition = contentDisposition;
        this.etag = etag;
        this.acceptRanges = acceptRanges;
        this.contentLength = contentLength;
    }
}
