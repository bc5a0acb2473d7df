package unnamed;

/** A download's source link, as the copy-link action (ActionClickListener kind 5) copies it. */
public final class DownloadLink {
    public final String url;

    public DownloadLink(String url) {
        this.url = url;
    }
}
