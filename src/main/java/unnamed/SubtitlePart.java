package unnamed;

/** One part of a track row's subtitle; a part with an action is a link. */
public final class SubtitlePart {
    public final String text;
    public final LinkAction action;

    public SubtitlePart(String text, LinkAction action) {
        this.text = text;
        this.action = action;
    }
}
