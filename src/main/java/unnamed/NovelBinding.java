package unnamed;

import android.widget.EditText;

/** The novel screen's views the handlers reach: the search box. */
public final class NovelBinding {
    public final EditText searchInput;

    public NovelBinding(EditText searchInput) {
        this.searchInput = searchInput;
    }
}
