package unnamed;

/** Thrown by FileDownloader when its cancel flag is set; the partial file stays for a resume. */
public final class CancelledException extends RuntimeException {
    public CancelledException() {
        super("download cancelled");
    }
}
