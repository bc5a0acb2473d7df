package unnamed;

import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.renviro.app.MainActivity;
import com.renviro.browser.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Kind 1: a row of the menu's "clear browsing data" list (MenuActionHandler, menu item 27):
 * 0 clears the WebView cache, 1 the cookies, 2 the history table.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public DialogClickHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // The cache is shared by all WebViews of the app, so one view clears it for all.
                WebView webView = new WebView(activity);
                webView.clearCache(true);
                webView.destroy();
                break;
            case 1:
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                break;
            default:
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> BuildersKt.withContext(Dispatchers.getIO(),
                                (io, c) -> activity.dataRepo.clearHistory(c), continuation));
                Toast.makeText(activity, R.string.history_cleared_toast, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
