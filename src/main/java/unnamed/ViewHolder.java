package unnamed;

import android.view.View;

public final class ViewHolder extends ViewHolderBase {
    public ViewHolder(View view) {
        super(view);
    }
}
