package unnamed;

import androidx.fragment.app.DialogFragment;

/** A panel shown as a dialog fragment; its close button (ClickDispatcher action 3) closes it. */
public class PanelFragment extends DialogFragment {
    public void close() {
        dismissAllowingStateLoss();
    }
}
