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
        // is the menu's action handler.
        switch (i) {
            case 0:
                browserMenu.dismiss();
                return;
            default:
                browserMenu.dismiss();
                browserMenu.callback.invoke(NavigationEvent.EXIT);
                return;
        }
    }
}
