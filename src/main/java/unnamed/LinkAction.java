package unnamed;

import kotlin.jvm.functions.Function1;

/** Opens an artist (kind 0) or album (kind 1) link of a track row with its text. */
public final class LinkAction {
    public final Function1 callback;
    public final String text;
    public final int kind;

    public LinkAction(Function1 callback, String text, int kind) {
        this.callback = callback;
        this.text = text;
        this.kind = kind;
    }

    public void run() {
        callback.invoke(text);
    }
}
