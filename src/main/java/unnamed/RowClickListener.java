package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * A tap on a bookmark, history or saved-chat row of MixedRowAdapter: kind 0 (the row) hands the
 * item to the adapter's open callback (source), kind 1 (the delete button) to its delete callback
 * (engine).
 */
public final class RowClickListener implements View.OnClickListener {
    public final MixedRowAdapter adapter;
    public final Object item;
    public final int kind;

    public RowClickListener(MixedRowAdapter adapter, Object item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ((Function1) (kind == 0 ? adapter.source : adapter.engine)).invoke(item);
    }
}
