/*
 * Two-argument callback bound to a NovelActivity, where kind picks one of four handlers. Kind 0
 * takes a ToggleItem and a Boolean and launches a ViewModelTask in the view model's scope. Kinds 1
 * and 2 take a NovelShelfEntity and an anchor View and open a two-entry popup menu, though kind 1
 * toggles selection instead while selection mode is on. Any other kind does the same for a
 * CachedBookIndex. Every branch returns VoidResult.INSTANCE.
 */
package unnamed;

import android.view.View;
import android.widget.PopupMenu;

import com.renviro.app.data.novel.NovelShelfEntity;
import com.renviro.app.ui.novel.NovelActivity;
import com.renviro.browser.R;

import io.legado.app.help.book.CachedBookIndex;

public final class NovelShelfAction implements BinaryFunction {
    public final int kind;

    public final NovelActivity activity;

    public NovelShelfAction(NovelActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj, Object obj3) {
        switch (this.kind) {
            case 0: {
                ToggleItem item = (ToggleItem) obj;
                // Unboxing the second argument throws NullPointerException if it is null.
                boolean checked = (Boolean) obj3;
                int code = NovelActivity.requestCode;
                item.getClass();
                NovelReaderViewModel viewModel = this.activity.viewModel();
                String id = item.id;
                // id is null-checked through getClass before it is handed to the ViewModelTask.
                id.getClass();
                CoroutineLauncher.launch(ScopeProvider.scopeOf(viewModel), null, null, new ViewModelTask(viewModel, id, checked, null, 5), 3);
                return VoidResult.INSTANCE;
            }
            case 1: {
                NovelShelfEntity actionItem = (NovelShelfEntity) obj;
                View menuItem = (View) obj3;
                int code = NovelActivity.requestCode;
                actionItem.getClass();
                menuItem.getClass();
                // While selection mode is on, a tap toggles the entity in the selection and no
                // menu appears.
                if (((NovelState) this.activity.viewModel().getState().getValue()).getSelectionMode()) {
                    this.activity.viewModel().toggleSelected(actionItem);
                    return VoidResult.INSTANCE;
                }
                PopupMenu popupMenu = new PopupMenu(this.activity, menuItem);
                NovelActivity novelActivity = this.activity;
                // Entries use item ids 0 and 1 in matching order; the ShelfMenuListener built with
                // 1 receives the menu item clicks.
                popupMenu.getMenu().add(0, 0, 0, novelActivity.getString(R.string.novel_shelf_view_detail));
                popupMenu.getMenu().add(0, 1, 1, novelActivity.getString(R.string.novel_shelf_remove_one));
                popupMenu.setOnMenuItemClickListener(new ShelfMenuListener(novelActivity, actionItem, 1));
                popupMenu.show();
                return VoidResult.INSTANCE;
            }
            case 2: {
                NovelShelfEntity view = (NovelShelfEntity) obj;
                View object = (View) obj3;
                int code = NovelActivity.requestCode;
                view.getClass();
                object.getClass();
                PopupMenu popupMenu = new PopupMenu(this.activity, object);
                NovelActivity novelActivity = this.activity;
                popupMenu.getMenu().add(0, 0, 0, novelActivity.getString(R.string.novel_shelf_view_detail));
                // Same detail entry as kind 1, but the second entry uses the history-removal
                // string and the listener is built with 0.
                popupMenu.getMenu().add(0, 1, 1, novelActivity.getString(R.string.novel_history_remove));
                popupMenu.setOnMenuItemClickListener(new ShelfMenuListener(novelActivity, view, 0));
                popupMenu.show();
                return VoidResult.INSTANCE;
            }
            default: {
                // Reached for every kind other than 0, 1 and 2; the first argument must be a
                // CachedBookIndex or the cast throws.
                CachedBookIndex view = (CachedBookIndex) obj;
                View object = (View) obj3;
                int code = NovelActivity.requestCode;
                view.getClass();
                object.getClass();
                PopupMenu popupMenu = new PopupMenu(this.activity, object);
                NovelActivity novelActivity = this.activity;
                popupMenu.getMenu().add(0, 0, 0, novelActivity.getString(R.string.novel_shelf_view_detail));
                popupMenu.getMenu().add(0, 1, 1, novelActivity.getString(R.string.novel_cache_remove));
                // Cache entries get a CacheMenuListener built with 3 instead of a
                // ShelfMenuListener.
                popupMenu.setOnMenuItemClickListener(new CacheMenuListener(novelActivity, view, 3));
                popupMenu.show();
                return VoidResult.INSTANCE;
            }
        }
    }
}
