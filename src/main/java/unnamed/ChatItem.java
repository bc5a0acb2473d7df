package unnamed;

/** An option row of the chat screen (ActionClickListener kind 1): its label. */
public final class ChatItem {
    public final String label;

    public ChatItem(String label) {
        this.label = label;
    }
}
