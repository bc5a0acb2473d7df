package unnamed;

import kotlin.jvm.functions.Function1;

/** The novel shelf's rows, with what a tap on a book does. */
public final class ShelfAdapter {
    public final Function1 onBookClick;

    public ShelfAdapter(Function1 onBookClick) {
        this.onBookClick = onBookClick;
    }
}
