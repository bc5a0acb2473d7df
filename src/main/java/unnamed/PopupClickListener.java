package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import kotlin.jvm.functions.Function1;

/**
 * Kind 1: a row of the search-engine popup (MainActivityClickListener default). The popup closes;
 * picking an engine other than the current one hands it to the callback (MenuActionHandler 13).
 */
public final class PopupClickListener implements View.OnClickListener {
    public final PopupWindow popup;
    public final SearchEngine engine;
    public final SearchEngine current;
    public final Function1 callback;
    public final int kind;

    public PopupClickListener(PopupWindow popup, SearchEngine engine, SearchEngine current, Function1 callback, int kind) {
        this.popup = popup;
        this.engine = engine;
        this.current = current;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        if (engine != current) {
            callback.invoke(engine);
        }
    }
}
