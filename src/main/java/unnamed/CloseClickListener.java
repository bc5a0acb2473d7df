package unnamed;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final int index;
    public final BrowserMenu menu;

    public CloseClickListener(BrowserMenu browserMenu, int i) {
        this.index = i;
        this.menu = browserMenu;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        BrowserMenu browserMenu = this.menu;
        // Index 0 only dismisses the menu. Any other index also sends EXIT to the callback, which
        // must be a MenuActionHandler.
        switch (i) {
            case 0:
                browserMenu.dismiss();
                return;
            default:
                browserMenu.dismiss();
                ((MenuActionHandler) browserMenu.callback).invoke(MenuCommand.EXIT);
                return;
        }
    }
}
