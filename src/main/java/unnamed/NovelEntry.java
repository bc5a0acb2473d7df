package unnamed;

/** An entry row of the novel screen: its title and the url it opens. */
public final class NovelEntry {
    public final String title;
    public final String url;

    public NovelEntry(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
