package unnamed;

import com.renviro.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callbacks the home grid hands MainActivity. Kind 0 (the grid's onOpen, on a long press of a
 * site): the grid enters its edit mode (adapter.compact), where a click opens the site editor, tiles can be
 * dragged and the add tile is hidden; back leaves it (NavigationTarget).
 */
public final class OpenCallback implements Function1<Object, Unit> {
    public final MainActivity activity;
    public final int kind;

    public OpenCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object item) {
        HomeShortcutAdapter adapter = activity.adapter;
        if (adapter != null && !adapter.compact) {
            adapter.compact = true;
            adapter.notifyDataSetChanged();
        }
        return Unit.INSTANCE;
    }
}
