package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/** The novel screen's views the handlers reach: the search box, the source picker's label, the shelf's sort button. */
public final class NovelBinding {
    public final EditText searchInput;
    public final TextView sourceLabel;
    public final MaterialButton sortButton;

    public NovelBinding(EditText searchInput, TextView sourceLabel, MaterialButton sortButton) {
        this.searchInput = searchInput;
        this.sourceLabel = sourceLabel;
        this.sortButton = sortButton;
    }
}
