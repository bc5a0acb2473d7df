package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Shared view set-up steps. */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    /** Gives a list its vertical layout manager, so its rows are laid out. */
    public static void attach(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }
}
