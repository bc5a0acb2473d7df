/*
 * A no-argument function that runs one MainActivity action chosen by actionId. The actions are:
 * reload visible web tabs, open a secondary screen, check whether a home gesture may proceed, show
 * the keyboard, or restart background loading. Every branch returns Unit except case 6, which
 * returns a Boolean. Branches that read session or binding throw an uninitialized-property
 * exception if that field was never set.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import android.content.Intent;
import android.webkit.WebView;

import com.renviro.app.MainActivity;
import com.renviro.app.ui.FeedbackActivity;
import com.renviro.app.ui.MoreSitesActivity;
import com.renviro.app.ui.novel.NovelActivity;

import java.util.Map;
import java.util.Set;

public final class MainActivityAction implements Function0 {
	public final int actionId;
	public final MainActivity activity;

	public MainActivityAction(MainActivity mainActivity, int n) {
		this.actionId = n;
		this.activity = mainActivity;
	}

	@Override
	public final Object invoke() {
		int n = this.actionId;
		boolean bl2 = true;
		kotlin.Unit unit = kotlin.Unit.INSTANCE;
		MainActivity mainActivity = this.activity;
		switch (n) {
			case 0: {
				// Reloading is skipped entirely when no session is active or the activity is
				// finishing or destroyed.
				if (mainActivity.sessionActive && !mainActivity.isDestroyed() && !mainActivity.isFinishing()) {
					for (Map.Entry entry : (Set<Map.Entry>) (Set) mainActivity.webViews.entrySet()) {
						String url;
						String string = (String) entry.getKey();
						WebView webView = (WebView) entry.getValue();
						TabSession tabSession = mainActivity.session;
						// The session is checked inside the loop, so the exception is thrown only
						// when at least one web view exists.
						if (tabSession == null) {
							Intrinsics.throwUninitializedPropertyAccessException("session");
							throw null;
						}
						TabState tabState = tabSession.findTab(string);
						// Hidden tabs are never reloaded.
						if (tabState != null && tabState.hidden) {
							continue;
						}
						// The stored tab URL is tried first. A null or blank stored URL falls back
						// to the WebView's current URL, and a WebView with no tab state uses its
						// own URL.
						if (tabState != null && (url = tabState.url) != null) {
							if (StringsKt.isBlank(url)) {
								url = null;
							}
							if (url == null) {
								url = webView.getUrl();
							}
						} else {
							url = webView.getUrl();
						}
						if (url == null || StringsKt.isBlank(url)) continue;
						AnalyticsState pageState = AnalyticsState.INSTANCE;
						if (pageState.isInternalUrl(url) || !StringsKt.startsWith(url, "http://", true) && !StringsKt.startsWith(url, "https://", true)) continue;
						webView.reload();
					}
				}
				return unit;
			}
			case 1: {
				int n2 = MainActivity.NO_FLAGS;
				mainActivity.startActivity(new Intent(mainActivity, MoreSitesActivity.class));
				return unit;
			}
			case 2: {
				int n3 = MainActivity.NO_FLAGS;
				mainActivity.startActivity(new Intent(mainActivity, NovelActivity.class));
				return unit;
			}
			case 3: {
				int n4 = MainActivity.NO_FLAGS;
				mainActivity.openChatGpt("home_shortcut");
				return unit;
			}
			case 4: {
				int n5 = MainActivity.NO_FLAGS;
				mainActivity.openMusic();
				return unit;
			}
			case 5: {
				int n6 = MainActivity.NO_FLAGS;
				mainActivity.startActivity(new Intent(mainActivity, FeedbackActivity.class));
				return unit;
			}
			case 6: {
				// The result is true only when home is showing, input is not blocked, the adapter
				// is missing or not compact, and the search field lacks focus. Failing any one of
				// these checks gives false.
				if (mainActivity.homeShowing && !mainActivity.inputBlocked) {
					HomeShortcutAdapter homeShortcutAdapter = mainActivity.adapter;
					if (homeShortcutAdapter == null || !homeShortcutAdapter.compact) {
						MainBinding mainBinding = mainActivity.binding;
						if (mainBinding == null) {
							Intrinsics.throwUninitializedPropertyAccessException("binding");
							throw null;
						}
						if (mainBinding.searchInput.isFocused()) {
							bl2 = false;
						}
					} else {
						bl2 = false;
					}
				} else {
					bl2 = false;
				}
				return bl2;
			}
			case 7: {
				MainBinding mainBinding = mainActivity.binding;
				if (mainBinding != null) {
					// Plays haptic feedback on the home content before the keyboard is shown.
					mainBinding.homeBrowseContent.performHapticFeedback(4);
					mainActivity.showKeyboard();
				} else {
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				return unit;
			}
			default: {
				// Marks a node switch and refreshes the browser menu. Any previous loadJob2 is
				// cancelled before a new refresh job is launched, so that field tracks one job at
				// a time. The second task launched next is not stored, so a later call does not
				// cancel it.
				mainActivity.nodeSwitching = true;
				mainActivity.updateBrowserMenu();
				Job job = mainActivity.loadJob2;
				if (job != null) {
					job.cancel(null);
				}
				mainActivity.loadJob2 = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityRefreshJob(mainActivity, 4));
				BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BrowserSuspendTask(mainActivity, null, 28));
				return unit;
			}
		}
	}
}
