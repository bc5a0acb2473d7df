package unnamed;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** A bottom sheet of actions; picking one runs it and closes the sheet (ActionClickListener kind 20). */
public class ActionSheet extends BottomSheetDialog implements CloseableSheet {
    public int closeReason;

    public ActionSheet(Context context) {
        super(context);
    }

    @Override
    public void close(int reason) {
        closeReason = reason;
        dismiss();
    }
}
