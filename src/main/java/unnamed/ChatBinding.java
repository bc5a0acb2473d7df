package unnamed;

import android.view.View;
import android.widget.EditText;

/** The chat screen's input row: the text field and the send button beside it. */
public final class ChatBinding {
    public final EditText inputEdit;
    public final View actionButton;

    public ChatBinding(EditText inputEdit, View actionButton) {
        this.inputEdit = inputEdit;
        this.actionButton = actionButton;
    }
}
