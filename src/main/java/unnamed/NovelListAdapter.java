package unnamed;

import kotlin.jvm.functions.Function1;

/** The novel screen's rows of cached books and of entries, with what a tap on each does. */
public final class NovelListAdapter {
    public final Function1 onIndexClick;
    public final Function1 onEntryClick;

    public NovelListAdapter(Function1 onIndexClick, Function1 onEntryClick) {
        this.onIndexClick = onIndexClick;
        this.onEntryClick = onEntryClick;
    }
}
