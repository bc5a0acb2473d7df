package unnamed;

import com.renviro.app.ui.QrScanActivity;

/** Runs on the UI thread. Kind 8: hands a scanned QR text to the scan screen, which returns it. */
public final class UiTask implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public UiTask(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 8) {
            ((QrScanActivity) target).deliver((String) value);
        }
    }
}
