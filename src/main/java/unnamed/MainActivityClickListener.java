/*
 * A single View.OnClickListener class serves many of MainActivity's controls: the action number
 * given at construction picks the branch that onClick runs. Each branch reads or changes the
 * activity's own state, such as session, binding, browserMenu, layoutConfig and the flags
 * sessionActive, isPrivate, rewardClaimPending and fullscreen. Branches that use session, binding
 * or browserMenu throw Kotlin's uninitialized-property exception when the field is null, so these
 * listeners must only fire after the activity has set those fields. Actions 0 to 26 each have a
 * branch, and any other number opens the search-engine popup.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButton;
import com.renviro.app.MainActivity;
import com.renviro.app.ui.AdblockListsActivity;
import com.renviro.app.ui.DownloadsActivity;
import com.renviro.app.ui.NetworkOptimizeActivity;
import com.renviro.app.ui.QrScanActivity;
import com.renviro.browser.R;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class MainActivityClickListener implements View.OnClickListener {
    /**
     * Fixed for the listener's lifetime, so each control needs its own listener instance carrying
     * its own action number.
     */
    public final int action;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final MainActivity activity = this.activity;
        switch (action) {
            case 0 -> {
                final MainActivity mainActivity = activity;
                mainActivity.flushPendingSession();
            }
            case 1 -> {
                final MainActivity mainActivity2 = activity;
                // Goes through the activity's cameraLauncher rather than startActivity, so
                // QrScanActivity's result comes back to that launcher's registered callback.
                mainActivity2.cameraLauncher.launch(new Intent(mainActivity2, QrScanActivity.class));
            }
            case 2 -> {
                final MainActivity mainActivity3 = activity;
                mainActivity3.startActivity(new Intent(mainActivity3, AdblockListsActivity.class));
            }
            case 3 -> {
                final MainActivity mainActivity4 = activity;
                // Action 3 opens NetworkOptimizeActivity with a tab extra of 0.
                mainActivity4.startActivity(new Intent(mainActivity4, NetworkOptimizeActivity.class).putExtra("tab", 0));
            }
            case 4 -> {
                final MainActivity mainActivity5 = activity;
                // Nothing happens while the reward card is hidden. While the disclaimer_shown flag
                // in the private traffic_reward_ui preferences is false or missing, the tap shows
                // a disclaimer dialog whose OK button is handled by DialogActionListener action 0.
                // Once the flag is true, the tap opens the reward sheet directly. This branch only
                // reads the flag and never writes it.
                if (mainActivity5.layoutConfig.getCardVisible()) {
                    if (!mainActivity5.getApplicationContext().getSharedPreferences("traffic_reward_ui", Context.MODE_PRIVATE).getBoolean("disclaimer_shown", false)) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity5);
                        dialogBuilder.setTitle(R.string.home_traffic_reward_disclaimer_title);
                        dialogBuilder.setMessage(R.string.home_traffic_reward_disclaimer_message);
                        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogActionListener(mainActivity5, 0));
                        dialogBuilder.show();
                    } else {
                        mainActivity5.showTrafficRewardSheet();
                    }
                }
            }
            case 5 -> {
                final MainActivity mainActivity6 = activity;
                // A claim already in flight or a null reward repository turns the tap into a
                // no-op.
                if (!mainActivity6.rewardClaimPending) {
                    TrafficRewardRepository rewardRepository = mainActivity6.getRewardRepository();
                    if (rewardRepository != null) {
                        // Maps the claim day to a reward type. Ordinal 0 does nothing, 1 gives
                        // DAY_2_RETURN and 2 gives DAY_3_RETURN. Any higher ordinal calls
                        // Logger3.unreachable and leaves the branch before any state changes.
                        int ordinal = mainActivity6.layoutConfig.getClaimDay().ordinal();
                        if (ordinal != 0) {
                            String rewardType;
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    Logger3.unreachable();
                                    return;
                                }
                                rewardType = "DAY_3_RETURN";
                            } else {
                                rewardType = "DAY_2_RETURN";
                            }
                            // Example: ordinal 2 sends traffic_reward_claim_clicked with
                            // reward_type set to DAY_3_RETURN.
                            Map map = Collections.singletonMap("reward_type", rewardType);
                            try {
                                AnalyticsManager2.trackEvent(mainActivity6, "traffic_reward_claim_clicked", map);
                            } catch (Throwable e) {
                                // Analytics failures must not block the claim.
                            }
                            // Set before the coroutine starts, together with disabling the claim
                            // button, so a second tap during the claim hits the rewardClaimPending
                            // check above; this branch never clears the flag.
                            mainActivity6.rewardClaimPending = true;
                            MainBinding mainBinding = mainActivity6.binding;
                            if (mainBinding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            ((MaterialButton) mainBinding.rewardBanner.claimButton).setEnabled(false);
                            // The claim runs in the activity's lifecycle scope, so it is cancelled
                            // if that lifecycle ends first.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity6), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RewardClaimTask(mainActivity6, rewardRepository));
                        }
                    }
                }
            }
            case 6 -> {
                final MainActivity mainActivity7 = activity;
                mainActivity7.showSecureDnsSheet();
            }
            case 7 -> {
                final MainActivity mainActivity8 = activity;
                // Acts only once the elapsed-realtime clock has reached lastBackPressTime; a
                // stored time still in the future makes the tap do nothing.
                if (SystemClock.elapsedRealtime() >= mainActivity8.lastBackPressTime) {
                    mainActivity8.hideToolbar();
                    BrowserMenu browserMenu = mainActivity8.browserMenu;
                    if (browserMenu != null) {
                        // Dismissing the browser menu here requires browserMenu to have been
                        // created, otherwise the tap throws.
                        browserMenu.dismiss();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("browserMenu");
                        throw null;
                    }
                }
            }
            case 8 -> {
                final MainActivity mainActivity9 = activity;
                // Passes the string toolbar to openNewTab, then hides the toolbar.
                mainActivity9.openNewTab("toolbar");
                mainActivity9.hideToolbar();
            }
            case 9 -> {
                final MainActivity mainActivity10 = activity;
                // Closes every tab. The id list is taken while holding the session lock, and
                // closeTabs then runs outside the lock with true, the same flag that action 12
                // passes when its chosen ids cover every tab.
                if (mainActivity10.canAddTab()) {
                    TabSession tabSession = mainActivity10.session;
                    if (tabSession == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                        throw null;
                    }
                    ArrayList ids;
                    synchronized (tabSession.lock) {
                        ids = tabSession.allTabIds();
                    }
                    // Closing sequence shared by actions 9, 10 and 12: reset prompts, close,
                    // showToolbar, refresh the list, then showToolbar again.
                    mainActivity10.resetPendingPrompts();
                    mainActivity10.closeTabs(ids, true);
                    mainActivity10.showToolbar();
                    mainActivity10.updateTabList();
                    mainActivity10.showToolbar();
                }
            }
            case 10 -> {
                final MainActivity mainActivity11 = activity;
                // Close-others only runs with an active session that has more than one tab.
                if (mainActivity11.sessionActive) {
                    TabSession tabSession2 = mainActivity11.session;
                    if (tabSession2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                        throw null;
                    }
                    if (tabSession2.getTabs().size() > 1) {
                        TabSession tabSession3 = mainActivity11.session;
                        if (tabSession3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("session");
                            throw null;
                        }
                        List closedIds;
                        // Keep only the current tab and collect the ids of all other tabs.
                        synchronized (tabSession3.lock) {
                            // The size is checked again inside the lock because the getTabs check
                            // above ran without it; one tab or none yields an empty closedIds, and
                            // nothing is closed.
                            if (((ArrayList) tabSession3.tabList).size() <= 1) {
                                closedIds = CollectionsKt.emptyList();
                            } else {
                                // Example: tabs A, B and C with B current become the list [B] with
                                // currentIndex 0, and closedIds is [A, C]. Tabs are compared by
                                // id, so a tab sharing the current id is never listed as closed.
                                TabState currentTab = tabSession3.currentTab();
                                ArrayList tabs = (ArrayList) tabSession3.tabList;
                                ArrayList otherTabs = new ArrayList<>();
                                int size = tabs.size();
                                int index = 0;
                                while (index < size) {
                                    Object tab = tabs.get(index);
                                    index++;
                                    if (!Intrinsics.areEqual(((TabState) tab).id, currentTab.id)) {
                                        otherTabs.add(tab);
                                    }
                                }
                                ArrayList otherIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(otherTabs, 10));
                                int otherCount = otherTabs.size();
                                int otherIndex = 0;
                                while (otherIndex < otherCount) {
                                    Object tab = otherTabs.get(otherIndex);
                                    otherIndex++;
                                    otherIds.add(((TabState) tab).id);
                                }
                                ((ArrayList) tabSession3.tabList).clear();
                                ((ArrayList) tabSession3.tabList).add(currentTab);
                                // The kept tab now sits alone at index 0, so the old index would
                                // point past the list.
                                tabSession3.currentIndex = 0;
                                closedIds = otherIds;
                            }
                        }
                        // The list was already cut down under the lock, so closeTabs only has to
                        // release the removed tabs and is told with false that they are not all of
                        // them.
                        if (!closedIds.isEmpty()) {
                            mainActivity11.resetPendingPrompts();
                            mainActivity11.closeTabs(closedIds, false);
                            mainActivity11.showToolbar();
                            mainActivity11.updateTabList();
                            mainActivity11.showToolbar();
                        }
                    }
                }
            }
            case 11 -> {
                final MainActivity mainActivity12 = activity;
                // If isPrivate is already set, the tap only resets prompts and refreshes the list.
                // Otherwise it sets isPrivate and empties activeTabIds, but only when the session
                // has more than one tab.
                if (mainActivity12.isPrivate) {
                    mainActivity12.resetPendingPrompts();
                    mainActivity12.updateTabList();
                } else {
                    TabSession tabSession4 = mainActivity12.session;
                    if (tabSession4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                        throw null;
                    }
                    if (tabSession4.getTabs().size() > 1) {
                        mainActivity12.isPrivate = true;
                        mainActivity12.activeTabIds.clear();
                        mainActivity12.updateTabList();
                    }
                }
            }
            case 12 -> {
                final MainActivity mainActivity13 = activity;
                final AbstractCollection collection = mainActivity13.activeTabIds;
                // activeTabIds holds the ids to close; nothing happens without an active session
                // or when it is empty.
                if (mainActivity13.sessionActive && !collection.isEmpty()) {
                    TabSession tabSession5 = mainActivity13.session;
                    if (tabSession5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                        throw null;
                    }
                    final Iterable tabs = tabSession5.getTabs();
                    ArrayList allIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tabs, 10));
                    for (TabState tab : (Iterable<TabState>) tabs) {
                        allIds.add(tab.id);
                    }
                    // Every id currently in the session, used below to tell whether the chosen ids
                    // cover all tabs.
                    Set set2 = CollectionsKt.toSet(allIds);
                    TabSession tabSession6 = mainActivity13.session;
                    if (tabSession6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                        throw null;
                    }
                    // Only the ids that existingIds returns for the chosen list are closed; an
                    // empty result closes nothing.
                    final List k = tabSession6.existingIds(CollectionsKt.toList(collection));
                    if (!k.isEmpty()) {
                        // True only when the ids to close match the session's full id set.
                        // Example: {1, 2} against tabs {1, 2} gives true, so closeTabs gets the
                        // same flag as action 9, while {1} against {1, 2} gives false.
                        boolean equals = CollectionsKt.toSet(k).equals(set2);
                        mainActivity13.resetPendingPrompts();
                        mainActivity13.closeTabs(k, equals);
                        mainActivity13.showToolbar();
                        mainActivity13.updateTabList();
                        mainActivity13.showToolbar();
                    }
                }
            }
            case 13 -> {
                final MainActivity mainActivity14 = activity;
                mainActivity14.hideFindBar();
            }
            case 14 -> {
                final MainActivity mainActivity15 = activity;
                WebView currentWebView = mainActivity15.getCurrentWebView();
                if (currentWebView != null) {
                    // findNext(false) moves backward through the find-in-page matches and action
                    // 15's findNext(true) moves forward; with no current WebView both taps do
                    // nothing.
                    currentWebView.findNext(false);
                }
            }
            case 15 -> {
                final MainActivity mainActivity16 = activity;
                WebView currentWebView2 = mainActivity16.getCurrentWebView();
                if (currentWebView2 != null) {
                    currentWebView2.findNext(true);
                }
            }
            case 16 -> {
                final MainActivity mainActivity17 = activity;
                MainBinding mainBinding2 = mainActivity17.binding;
                if (mainBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Back control: while the tab sheet is visible the tap calls hideToolbar instead
                // of navigating; otherwise the page goes back only when the WebView has history.
                if (mainBinding2.tabBottomSheet.getVisibility() == View.VISIBLE) {
                    mainActivity17.hideToolbar();
                } else {
                    WebView currentWebView3 = mainActivity17.getCurrentWebView();
                    if (currentWebView3 != null && currentWebView3.canGoBack()) {
                        currentWebView3.goBack();
                    }
                }
            }
            case 17 -> MainActivity.applyFullscreenFlag(activity, 3);
            case 18 -> {
                final MainActivity mainActivity18 = activity;
                mainActivity18.showSiteSettingsSheet();
            }
            case 19 -> {
                final MainActivity mainActivity19 = activity;
                mainActivity19.showKeyboard();
            }
            case 20 -> {
                final MainActivity mainActivity20 = activity;
                MainBinding mainBinding3 = mainActivity20.binding;
                if (mainBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Forward control, mirroring action 16: a visible tab sheet gets hideToolbar,
                // otherwise the page goes forward only when the WebView has forward history.
                if (mainBinding3.tabBottomSheet.getVisibility() == View.VISIBLE) {
                    mainActivity20.hideToolbar();
                } else {
                    WebView currentWebView4 = mainActivity20.getCurrentWebView();
                    if (currentWebView4 != null && currentWebView4.canGoForward()) {
                        currentWebView4.goForward();
                    }
                }
            }
            case 21 -> {
                final MainActivity mainActivity21 = activity;
                mainActivity21.showHomePage();
            }
            case 22 -> {
                final MainActivity mainActivity22 = activity;
                // Opens the tab switcher. It is ignored without an active session, and a tap while
                // the sheet is already visible calls hideToolbar instead.
                if (mainActivity22.sessionActive) {
                    MainBinding mainBinding4 = mainActivity22.binding;
                    if (mainBinding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    if (mainBinding4.tabBottomSheet.getVisibility() == View.VISIBLE) {
                        mainActivity22.hideToolbar();
                    } else {
                        BrowserMenu browserMenu2 = mainActivity22.browserMenu;
                        if (browserMenu2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("browserMenu");
                            throw null;
                        }
                        // The browser menu is dismissed and the tab list refreshed before the
                        // sheet and its scrim appear, so the sheet opens on current tabs.
                        browserMenu2.dismiss();
                        mainActivity22.resetPendingPrompts();
                        mainActivity22.updateTabList();
                        MainBinding mainBinding5 = mainActivity22.binding;
                        if (mainBinding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        mainBinding5.tabSheetScrim.setVisibility(View.VISIBLE);
                        MainBinding mainBinding6 = mainActivity22.binding;
                        if (mainBinding6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        final View tabSwitcher = mainBinding6.tabBottomSheet;
                        if (tabSwitcher.getVisibility() == View.VISIBLE) {
                            tabSwitcher.setTranslationY(0.0f);
                        } else {
                            // The sheet starts visible but fully transparent with no offset;
                            // ViewPostAction with action 14 is posted to the view's queue and runs
                            // after this click handler returns.
                            tabSwitcher.setVisibility(View.VISIBLE);
                            tabSwitcher.setTranslationY(0.0f);
                            tabSwitcher.setAlpha(0.0f);
                            tabSwitcher.post(new ViewPostAction(tabSwitcher, mainActivity22, 14));
                        }
                    }
                }
            }
            case 23 -> {
                final MainActivity mainActivity23 = activity;
                BrowserMenu browserMenu3 = mainActivity23.browserMenu;
                if (browserMenu3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("browserMenu");
                    throw null;
                }
                // Toggles the browser menu. If it is showing it is dismissed. Otherwise the
                // toolbar is hidden, the menu contents and update badge are refreshed, and the
                // overlay root and scrim in the menu's own binding are made visible.
                if (browserMenu3.isShowing()) {
                    BrowserMenu browserMenu4 = mainActivity23.browserMenu;
                    if (browserMenu4 != null) {
                        browserMenu4.dismiss();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("browserMenu");
                        throw null;
                    }
                } else {
                    mainActivity23.hideToolbar();
                    mainActivity23.updateBrowserMenu();
                    mainActivity23.updateUpdateBadge();
                    BrowserMenu browserMenu5 = mainActivity23.browserMenu;
                    if (browserMenu5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("browserMenu");
                        throw null;
                    }
                    MainBinding menuBinding = (MainBinding) browserMenu5.binding;
                    ((LinearLayout) menuBinding.browserMenuOverlay.root).setVisibility(View.VISIBLE);
                    menuBinding.tabSheetScrim.setVisibility(View.VISIBLE);
                }
            }
            case 24 -> {
                final MainActivity mainActivity24 = activity;
                // The flag is cleared before updateChromeVisibility so that anything the call
                // reads from fullscreen already sees false.
                mainActivity24.fullscreen = false;
                mainActivity24.updateChromeVisibility();
            }
            case 25 -> {
                final MainActivity mainActivity25 = activity;
                mainActivity25.startActivity(new Intent(mainActivity25, DownloadsActivity.class));
            }
            case 26 -> {
                final MainActivity mainActivity26 = activity;
                mainActivity26.focusUrlInput();
            }
            default -> {
                final MainActivity mainActivity27 = activity;
                // Any other action opens a popup with one row per SearchEngine entry, anchored
                // under the tapped view. The session's current engine gets the check mark. Each
                // row gets a PopupClickListener holding the popup, its own engine, the current
                // engine and a MenuActionHandler with action 13.
                TabSession tabSession7 = mainActivity27.session;
                if (tabSession7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                    throw null;
                }
                SearchEngine searchEngine = (SearchEngine) tabSession7.searchEngine;
                MenuActionHandler menuActionHandler = new MenuActionHandler(mainActivity27, 13);
                Context context = view.getContext();
                View popupView = LayoutInflater.from(context).inflate(R.layout.popup_search_engine, (ViewGroup) null, false);
                ViewGroup engineList = (LinearLayout) popupView.findViewById(R.id.search_engine_list);
                LayoutInflater inflater = LayoutInflater.from(context);
                // Both sizes are -2, the layout wrap-content value. The popup is not focusable,
                // and the transparent background together with outside-touchable lets a tap
                // outside close it.
                PopupWindow popupWindow = new PopupWindow(popupView, -2, -2, false);
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.setOutsideTouchable(true);
                // An 8 dp elevation converted to pixels, e.g. density 2.75 gives 22 px.
                popupWindow.setElevation(context.getResources().getDisplayMetrics().density * 8.0f);
                List engines = SearchEngine.getEntries();
                ListIterator listIterator = engines.listIterator(0);
                while (listIterator.hasNext()) {
                    SearchEngine searchEngine2 = (SearchEngine) listIterator.next();
                    View inflate = inflater.inflate(R.layout.item_search_engine, engineList, false);
                    ImageView imageView = (ImageView) inflate.findViewById(R.id.search_engine_icon);
                    TextView textView = (TextView) inflate.findViewById(R.id.search_engine_name);
                    View checkView = (ImageView) inflate.findViewById(R.id.search_engine_check);
                    SearchEngineUi.setEngineIcon(imageView, searchEngine2);
                    textView.setText(SearchEngineUi.getEngineName(searchEngine2));
                    // 0 is View.VISIBLE and 8 is View.GONE, so only the current engine's row shows
                    // the check.
                    checkView.setVisibility(searchEngine2 == searchEngine ? 0 : 8);
                    inflate.setOnClickListener(new PopupClickListener(popupWindow, searchEngine2, searchEngine, menuActionHandler, 1));
                    engineList.addView(inflate);
                }
                // Both measure specs have mode 0, which is UNSPECIFIED, so the popup reports its
                // natural size before it is positioned.
                popupView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                int measuredWidth = popupView.getMeasuredWidth();
                int measuredHeight = popupView.getMeasuredHeight();
                // An 8 dp margin in pixels, used both as the gap below the anchor and as the
                // minimum distance from the root view's edges.
                int b = MathKt.roundToInt(8.0f * context.getResources().getDisplayMetrics().density);
                int[] iArr = new int[2];
                view.getLocationOnScreen(iArr);
                View rootView = view.getRootView();
                int[] iArr2 = new int[2];
                rootView.getLocationOnScreen(iArr2);
                // Place the popup below the anchor, kept inside the root view with a margin.
                int left = iArr[0] - iArr2[0];
                int top = (iArr[1] - iArr2[1]) + view.getHeight() + b;
                // Example: a root 1080 wide, a popup 600 wide and a margin of 22 give maxLeft 458,
                // so an anchor at x 700 is pulled back to 458.
                int maxLeft = (rootView.getWidth() - measuredWidth) - b;
                // Raising maxLeft and maxTop to at least b keeps coerceIn's range non-empty,
                // because coerceIn throws when its minimum exceeds its maximum. A popup wider or
                // taller than the root is pinned at the margin.
                if (maxLeft < b) {
                    maxLeft = b;
                }
                // Example: a root 2000 high, a popup 900 high and a margin of 22 give maxTop 1078,
                // so a popup that would run off the bottom is lifted to 1078.
                int maxTop = (rootView.getHeight() - measuredHeight) - b;
                if (maxTop < b) {
                    maxTop = b;
                }
                popupWindow.showAtLocation(rootView, 8388659, RangesKt.coerceIn(left, b, maxLeft), RangesKt.coerceIn(top, b, maxTop));
            }
        }
    }
}
