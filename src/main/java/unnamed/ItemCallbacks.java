package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** The rows of a list and what its row buttons do: switch a row on or off, remove it. */
public final class ItemCallbacks {
    public final List items;
    public final Function2 onToggle;
    public final Function1 onRemove;

    public ItemCallbacks(List items, Function2 onToggle, Function1 onRemove) {
        this.items = items;
        this.onToggle = onToggle;
        this.onRemove = onRemove;
    }
}
