package unnamed;

/** A row of the novel screen that opens by its key (NovelActivityHandler kind 2). */
public final class NovelItem {
    public final String key;

    public NovelItem(String key) {
        this.key = key;
    }
}
