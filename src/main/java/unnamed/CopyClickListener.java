package unnamed;

import android.view.View;

/** The copy button of an answer row: hands the message to the adapter's onCopyClick. */
public final class CopyClickListener implements View.OnClickListener {
    public final int kind;
    public final ChatMessage message;
    public final ChatAdapter adapter;
    public final AssistantMessageHolder holder;

    public CopyClickListener(int kind, ChatMessage message, ChatAdapter adapter, AssistantMessageHolder holder) {
        this.kind = kind;
        this.message = message;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.onCopyClick.invoke(message);
    }
}
