/*
 * Routes many of the main browser activity's UI callbacks through one Function1 class. The kind
 * fixed at construction picks a branch in invoke, which casts the single argument to the type that
 * branch expects and then acts on the shared MainActivity. Kind 6 is the main menu dispatcher: it
 * switches again on a NavigationEvent ordinal to open screens, toggle per-site settings, pin
 * shortcuts, print, summarize, translate and more, and kind 7 handles two other ordinals of the
 * same enum. Branches read and change activity state such as session, homeShowing, sessionActive
 * and activeTabIds, and they start longer work as coroutines. Most branches return Unit; kind 10
 * returns a formatted String, and a few failure paths return null.
 */
package unnamed;

import android.content.Context;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import com.renviro.app.MainActivity;
import com.renviro.app.ui.AdblockListsActivity;
import com.renviro.app.ui.BookmarksActivity;
import com.renviro.app.ui.CustomizeMenuActivity;
import com.renviro.app.ui.DownloadsActivity;
import com.renviro.app.ui.FeedbackActivity;
import com.renviro.app.ui.HistoryActivity;
import com.renviro.app.ui.NetworkOptimizeActivity;
import com.renviro.app.ui.QrScanActivity;
import com.renviro.app.ui.SettingsActivity;
import com.renviro.app.ui.novel.NovelActivity;
import com.renviro.browser.R;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.time.LocalDate;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance is created for each callback, and kind chooses its behaviour. The kind 7 branch,
 * for example, builds a kind 11 handler and hands it to a novel task as a callback, so this class
 * serves both as a dispatcher and as a continuation.
 */
public final class MenuActionHandler implements Function1 {
    /**
     * Branch selector, read once per invoke. Values 0 to 12 have their own cases, and every other
     * value falls into the default branch, which treats the argument as a SearchEngine.
     */
    public final int kind;
    /**
     * Activity that the branches read and mutate. The handler keeps a strong reference to it for
     * as long as the handler exists.
     */
    public final MainActivity activity;
    public MenuActionHandler(final MainActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(final Object o) {
        // Everything runs inside one try, so any Throwable leaves through rethrow unchanged
        // instead of being wrapped. This includes checked ones, such as the exception that
        // MessageDigest.getInstance declares.
        try {
            final int kind = this.kind;
            final int noFlags = MainActivity.NO_FLAGS;
            final MainActivity activity = this.activity;
            // Unit.INSTANCE is the normal return value, which matches a Kotlin lambda returning
            // Unit.
            final Unit instance = Unit.INSTANCE;
            switch (kind) {
                case 0: {
                    String[] permissions = (String[]) o;
                    // Calling getClass on the cast argument acts as a null check: a null argument
                    // throws NullPointerException here, before any state is touched. Later
                    // branches use the same idiom.
                    permissions.getClass();
                    // The permission names go straight to the activity's registered launcher, and
                    // the grant result arrives through that launcher's own callback, not through
                    // this handler.
                    activity.sitePermissionLauncher.launch(permissions);
                    return instance;
                }
                case 1: {
                    // The argument is a callback that receives a Boolean decision about going
                    // ahead on the current network.
                    Function1 callback = (Function1) o;
                    callback.getClass();
                    Object systemService = activity.getSystemService("connectivity");
                    ConnectivityManager manager = null;
                    if (systemService instanceof ConnectivityManager) {
                        manager = (ConnectivityManager) systemService;
                    }
                    // A missing ConnectivityManager is treated the same as an unmetered network,
                    // so the callback gets true at once without a prompt.
                    if (manager == null ? true : !manager.isActiveNetworkMetered()) {
                        callback.invoke(true);
                    } else if (activity.isFinishing()) {
                        callback.invoke(false);
                    } else {
                        // On a metered network the user decides. The positive button, the negative
                        // button and cancellation each get a listener holding the callback, so the
                        // answer is delivered from those listeners rather than from here.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle(R.string.translate_metered_title);
                        dialog.setMessage(R.string.translate_metered_message);
                        dialog.setPositiveButton(R.string.translate_metered_continue, new MeteredChoiceListener(0, callback));
                        dialog.setNegativeButton(android.R.string.cancel, new MeteredChoiceListener(1, callback));
                        MeteredCancelListener cancelListener = new MeteredCancelListener(callback);
                        dialog.setOnCancelListener(cancelListener);
                        dialog.show();
                    }
                    return instance;
                }
                case 2: {
                    String url = (String) o;
                    url.getClass();
                    // Without a built menu or an active session there is nothing to refresh, so
                    // the event is dropped.
                    if (activity.browserMenu != null && activity.sessionActive) {
                        TabSession session = activity.session;
                        if (session == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("session");
                            throw null;
                        }
                        // The argument is compared with the current tab's id, so it identifies a
                        // tab. Translation state is refreshed only when the event concerns the
                        // visible tab.
                        if (Intrinsics.areEqual(session.currentTab().id, url)) {
                            activity.updateTranslationState();
                        }
                    }
                    return instance;
                }
                case 3: {
                    // Handles a tap on a home-screen shortcut tile.
                    ShortcutItem item = (ShortcutItem) o;
                    item.getClass();
                    String homeUrl = item.url;
                    TabSession session = activity.session;
                    if (session == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                        throw null;
                    }
                    // resolveInput turns the tile's stored text into the address to open, taking
                    // the session's search engine into account.
                    String googleLikeUrl = AnalyticsState.resolveInput(homeUrl, (SearchEngine) session.searchEngine);
                    String shortcutTitle = item.title;
                    // A blank tile title falls back to the raw stored URL, but only for the click
                    // log.
                    if (StringsKt.isBlank(shortcutTitle)) {
                        shortcutTitle = homeUrl;
                    }
                    // The tile id is logged as a Long only when it parses as one; any non-numeric
                    // id is logged as null. The click is tagged with the source home.
                    RemoteIppClient.logSiteClick(activity, shortcutTitle, googleLikeUrl, StringsKt.toLongOrNull(item.getId()), "home");
                    // The tile opens in the current tab, not in a new one.
                    activity.dispatchNavigation(googleLikeUrl, NavigationMode.CURRENT_TAB);
                    return instance;
                }
                case 4: {
                    // Address bar submission: only the suggestion's text is forwarded to
                    // onAddressEntered.
                    SuggestionContent request = (SuggestionContent) o;
                    request.getClass();
                    activity.onAddressEntered(request.text);
                    return instance;
                }
                case 5: {
                    // Search box submission: the query string goes to submitSearch unchanged.
                    String q = (String) o;
                    q.getClass();
                    activity.submitSearch(q);
                    return instance;
                }
                case 6: {
                    // Main menu dispatcher. The NavigationEvent ordinal selects the action, so the
                    // case numbers below depend on the enum's declaration order and must be kept
                    // in step if entries are added or reordered.
                    NavigationEvent navEvent = (NavigationEvent) o;
                    navEvent.getClass();
                    switch (navEvent.ordinal()) {
                        case 0: {
                            // uiMode & 0x30 isolates the night bits of the configuration
                            // (UI_MODE_NIGHT_MASK), and 0x20 is UI_MODE_NIGHT_YES. When the UI is
                            // currently dark the toggle requests OFF, otherwise ON, so the choice
                            // follows the rendered configuration rather than a stored preference.
                            boolean isDark = (activity.getResources().getConfiguration().uiMode & 0x30) == 0x20;
                            final DarkMode mode = isDark ? DarkMode.OFF : DarkMode.ON;
                            // The mode is applied in a coroutine in the activity's lifecycle
                            // scope, so it is cancelled if the activity is destroyed first.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DarkModeTask(activity, mode));
                            return instance;
                        }
                        case 1: {
                            // Screen-launch cases like this one only start the activity and wait
                            // for no result.
                            activity.startActivity(new Intent(activity, BookmarksActivity.class));
                            return instance;
                        }
                        case 2: {
                            activity.startActivity(new Intent(activity, HistoryActivity.class));
                            return instance;
                        }
                        case 3: {
                            activity.startActivity(new Intent(activity, DownloadsActivity.class));
                            return instance;
                        }
                        case 4: {
                            // Site-setting toggles need a live session; without one the tap does
                            // nothing, not even a toast.
                            if (!activity.sessionActive) return instance;
                            TabSession session = activity.session;
                            if (session == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("session");
                                throw null;
                            }
                            String currentUrl = session.currentTab().url;
                            // On the home page the tab URL is replaced by null before normalizing
                            // and resolving settings. The job therefore works on whatever
                            // normalizeUrl and resolveSiteSettings return for null, not on the
                            // last page's URL.
                            if (activity.homeShowing) currentUrl = null;
                            final String normalized = AnalyticsState.normalizeUrl(currentUrl);
                            boolean desktopMode = activity.resolveSiteSettings(currentUrl).desktopMode;
                            // The current desktop-mode value goes to the job. The last argument (0
                            // here, 1 for images, 2 for JavaScript) selects which site setting the
                            // shared SettingsApplyJob handles.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsApplyJob(normalized, activity, desktopMode, 0));
                            return instance;
                        }
                        case 5: {
                            // Reload acts only when a current WebView exists; otherwise the tap is
                            // ignored silently.
                            WebView view = activity.getCurrentWebView();
                            if (view != null) {
                                view.reload();
                            }
                            return instance;
                        }
                        case 6: {
                            activity.performPageAction();
                            return instance;
                        }
                        case 7: {
                            // getCurrentPage yields null when there is no shareable page, and the
                            // user then gets a toast instead of a share sheet.
                            Pair currentPage = activity.getCurrentPage();
                            if (currentPage == null) {
                                Toast.makeText(activity, R.string.share_invalid_url, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            // The pair's first and second values go to sharePage in that order;
                            // the copy case below uses only the first value.
                            String sanitizedTitle = (String) currentPage.getFirst();
                            String shareText = (String) currentPage.getSecond();
                            activity.sharePage(sanitizedTitle, shareText);
                            return instance;
                        }
                        case 8: {
                            activity.bookmarkCurrentPage();
                            return instance;
                        }
                        case 9: {
                            activity.startActivity(new Intent(activity, SettingsActivity.class));
                            return instance;
                        }
                        case 10: {
                            Pair result = activity.getCurrentPage();
                            if (result == null) {
                                Toast.makeText(activity, R.string.share_invalid_url, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            activity.copyToClipboard((String) result.getFirst());
                            return instance;
                        }
                        case 11: {
                            activity.openNewTab("menu");
                            return instance;
                        }
                        case 12: {
                            // On the home screen the fullscreen flag is left untouched and a toast
                            // asks for a page.
                            if (activity.homeShowing) {
                                Toast.makeText(activity, R.string.fullscreen_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            // The flag flips on each tap, and updateChromeVisibility must run
                            // after the change so the visible UI matches the new value.
                            activity.fullscreen = !activity.fullscreen;
                            activity.updateChromeVisibility();
                            return instance;
                        }
                        case 13: {
                            // Same pattern as the desktop-mode toggle, but with selector 1, so
                            // SettingsApplyJob works on the image-loading setting.
                            if (!activity.sessionActive) return instance;
                            TabSession session = activity.session;
                            if (session == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("session");
                                throw null;
                            }
                            String currentUrl = session.currentTab().url;
                            if (activity.homeShowing) currentUrl = null;
                            final String normalized = AnalyticsState.normalizeUrl(currentUrl);
                            boolean loadImages = activity.resolveSiteSettings(currentUrl).loadImages;
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsApplyJob(normalized, activity, loadImages, 1));
                            return instance;
                        }
                        case 14: {
                            // Unlike the other toggles, no current setting is read here.
                            // SiteTaskContinuation gets mode 2 together with the normalized URL
                            // and the activity.
                            if (!activity.sessionActive) return instance;
                            TabSession session = activity.session;
                            if (session == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("session");
                                throw null;
                            }
                            String currentUrl = session.currentTab().url;
                            if (activity.homeShowing) currentUrl = null;
                            final String normalized = AnalyticsState.normalizeUrl(currentUrl);
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SiteTaskContinuation(2, normalized, activity));
                            return instance;
                        }
                        case 15: {
                            if (!activity.sessionActive) return instance;
                            TabSession session = activity.session;
                            if (session == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("session");
                                throw null;
                            }
                            // Pins a launcher shortcut for the current tab's page.
                            TabState currentTab = session.currentTab();
                            String currentUrl = currentTab.url;
                            String currentTitle = currentTab.title;
                            Bitmap favicon = currentTab.thumbnail;
                            // Null checks on url and title before they are trimmed.
                            currentUrl.getClass();
                            currentTitle.getClass();
                            String normalizedUrl = StringsKt.trim(currentUrl).toString();
                            String lowerUrl = normalizedUrl.toLowerCase(Locale.ROOT);
                            lowerUrl.getClass();
                            boolean validUrl = (StringsKt.startsWith(lowerUrl, "http://", false) || StringsKt.startsWith(lowerUrl, "https://", false)) && !StringsKt.startsWith(lowerUrl, "about:", false);
                            if (!validUrl) {
                                Toast.makeText(activity, R.string.shortcut_invalid_url, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            ShortcutManager shortcutManager = (ShortcutManager) activity.getSystemService(ShortcutManager.class);
                            // If the launcher cannot pin shortcuts, a long toast explains this and
                            // nothing is built.
                            if (!shortcutManager.isRequestPinShortcutSupported()) {
                                Toast.makeText(activity, R.string.shortcut_unsupported, Toast.LENGTH_LONG).show();
                                return instance;
                            }
                            String title = StringsKt.trim(currentTitle).toString();
                            if (title.length() <= 0 || title.equalsIgnoreCase(normalizedUrl)) {
                                String host = Uri.parse(normalizedUrl).getHost();
                                if (host != null) {
                                    title = StringsKt.removePrefix(host, "www.");
                                    if (StringsKt.isBlank(title)) {
                                        title = null;
                                    }
                                    if (title == null) {
                                        title = normalizedUrl;
                                    }
                                } else {
                                    title = normalizedUrl;
                                }
                            }
                            // The shortcut id is derived from the URL, so pinning the same page
                            // again produces the same id.
                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            Charset charset = Charsets.UTF_8;
                            byte[] bytes = normalizedUrl.getBytes(charset);
                            bytes.getClass();
                            byte[] hashBytes = digest.digest(bytes);
                            hashBytes.getClass();
                            // The first 12 of the 32 SHA-256 bytes are written as two lowercase
                            // hex digits each; for a negative byte %02x adds 256, so -1 becomes
                            // ff. The id is web_ plus 24 hex characters, 28 in all, and a limit of
                            // -1 means joinToString never truncates.
                            String shortcutId = "web_".concat(CollectionsKt.joinToString(ArraysKt.take(hashBytes, 12), "", "", "", -1, "...", (Function1<Byte, CharSequence>) b -> String.format("%02x", b)));
                            ShortcutBuilder builder = new ShortcutBuilder();
                            builder.context = activity;
                            builder.id = shortcutId;
                            String value = title;
                            // Labels are cut by StringUtils.truncate at 10 and at 25. If either
                            // result is blank the full title is used instead, so truncation alone
                            // never leaves a label blank.
                            String shortLabel = StringUtils.truncate(10, value);
                            builder.shortLabel = StringsKt.isBlank(shortLabel) ? value : shortLabel;
                            String longLabel = StringUtils.truncate(25, value);
                            builder.longLabel = StringsKt.isBlank(longLabel) ? value : longLabel;
                            IconCompat icon;
                            // A recycled bitmap can no longer be drawn, so it is treated as having
                            // no favicon.
                            if (favicon == null || favicon.isRecycled()) {
                                favicon = null;
                            }
                            if (favicon != null) {
                                // Icons are normalized to 192 by 192. Other sizes are rescaled
                                // with filtering, while an exact-size bitmap is copied as
                                // immutable ARGB_8888 so the shortcut does not use the tab's own
                                // bitmap. If that copy returns null, the original is kept.
                                if (favicon.getWidth() != 192 || favicon.getHeight() != 192) {
                                    favicon = Bitmap.createScaledBitmap(favicon, 192, 192, true);
                                    favicon.getClass();
                                } else {
                                    Bitmap copy = favicon.copy(Bitmap.Config.ARGB_8888, false);
                                    if (copy != null) {
                                        favicon = copy;
                                    }
                                }
                                icon = IconCompat.createWithBitmap(favicon);
                            } else {
                                // Without a favicon, the app's own icon resource is used. An icon
                                // id of 0 means none is set, and R.mipmap.ic_launcher is then the
                                // last fallback.
                                int appIcon = activity.getApplicationInfo().icon;
                                if (appIcon != 0) {
                                    icon = IconCompat.createWithResource(activity.getResources(), activity.getPackageName(), appIcon);
                                } else {
                                    icon = IconCompat.createWithResource(activity.getResources(), activity.getPackageName(), R.mipmap.ic_launcher);
                                }
                            }
                            builder.icon = icon;
                            // The shortcut relaunches this activity with ACTION_VIEW, carrying the
                            // URL both as the intent data and as the extra_open_url extra.
                            Intent newIntent = new Intent(activity, MainActivity.class);
                            Intent[] intents = {newIntent};
                            newIntent.setAction("android.intent.action.VIEW");
                            newIntent.setData(Uri.parse(normalizedUrl));
                            newIntent.putExtra("extra_open_url", normalizedUrl);
                            // 0x14000000 is FLAG_ACTIVITY_NEW_TASK combined with
                            // FLAG_ACTIVITY_CLEAR_TOP. Opening from the launcher starts a task if
                            // needed and brings an existing MainActivity instance forward instead
                            // of stacking another one on top.
                            newIntent.setFlags(0x14000000);
                            builder.intents = intents;
                            // These checks run before build. On failure, Logger3.fail is called
                            // and invoke returns null instead of Unit.
                            if (TextUtils.isEmpty(builder.shortLabel)) {
                                Logger3.fail("Shortcut must have a non-empty label");
                                return null;
                            }
                            if (builder.intents == null || builder.intents.length == 0) {
                                Logger3.fail("Shortcut must have an intent");
                                return null;
                            }
                            ShortcutInfo shortcutInfo = builder.build();
                            ShortcutManager manager = (ShortcutManager) activity.getSystemService(ShortcutManager.class);
                            // requestPinShortcut only submits the request, with no result
                            // callback. The toast reports whether the request was accepted, not
                            // whether the user finally pinned the shortcut.
                            if (manager.requestPinShortcut(shortcutInfo, null)) {
                                Toast.makeText(activity, R.string.shortcut_pin_requested, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, R.string.shortcut_pin_failed, Toast.LENGTH_SHORT).show();
                            }
                            return instance;
                        }
                        case 16: {
                            // Opening the update entry marks the advertised version as seen in the
                            // app_update_badge preferences: available 42 and seen 40 stores 42. A
                            // missing or zero available code, or one not above the seen code,
                            // writes nothing.
                            SharedPreferences badgePrefs = activity.getApplicationContext().getSharedPreferences("app_update_badge", Context.MODE_PRIVATE);
                            int versionCode = badgePrefs.getInt("available_version_code", 0);
                            if (versionCode > 0 && versionCode > 0) {
                                SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("app_update_badge", Context.MODE_PRIVATE);
                                int seenCode = prefs.getInt("seen_version_code", 0);
                                if (versionCode > seenCode) {
                                    prefs.edit().putInt("seen_version_code", versionCode).apply();
                                }
                            }
                            // The badge is refreshed after the write so it reflects the new seen
                            // code, and an update check then starts in the lifecycle scope.
                            activity.updateUpdateBadge();
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateCheckTask(activity, 5));
                            return instance;
                        }
                        case 17: {
                            activity.startActivity(new Intent(activity, CustomizeMenuActivity.class));
                            return instance;
                        }
                        case 18: {
                            activity.cameraLauncher.launch(new Intent(activity, QrScanActivity.class));
                            return instance;
                        }
                        case 19: {
                            activity.showSiteSettingsSheet();
                            return instance;
                        }
                        case 20: {
                            // Adds the current page to the home site grid.
                            if (!activity.sessionActive) return instance;
                            TabSession session = activity.session;
                            if (session == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("session");
                                throw null;
                            }
                            TabState currentTab = session.currentTab();
                            String currentUrl = currentTab.url;
                            String title = currentTab.title;
                            // Only a non-internal http or https page qualifies. The home screen,
                            // internal URLs and other schemes all end at the need-page toast at
                            // the bottom of this case.
                            if (!activity.homeShowing) {
                                boolean isSpecialUrl = AnalyticsState.isInternalUrl(currentUrl);
                                if (!isSpecialUrl && (StringsKt.startsWith(currentUrl, "http://", true) || StringsKt.startsWith(currentUrl, "https://", true))) {
                                    List currentList;
                                    // The adapter's items are preferred, and fallbackList is used
                                    // when there is no adapter or no item list. Either way a copy
                                    // is taken, so the checks and the add never change the list
                                    // the caller passed in.
                                    if (activity.adapter == null || (currentList = activity.adapter.items) == null) {
                                        currentList = activity.fallbackList;
                                    }
                                    ArrayList newList = new ArrayList(currentList);
                                    // The index built from the copy drives the duplicate checks
                                    // below, by id, by normalized key and by host. Any match ends
                                    // with the already-added toast, and an empty key or host skips
                                    // its own check.
                                    HomeSiteIndex snapshot = HomeSiteUtils.buildIndex(newList);
                                    currentUrl.getClass();
                                    String siteKey = KeyNormalizer.normalize(null);
                                    if (siteKey != null && snapshot.ids.contains(siteKey)) {
                                        Toast.makeText(activity, R.string.more_sites_already_added, Toast.LENGTH_SHORT).show();
                                        return instance;
                                    }
                                    String normalizedKey = HomeSiteUtils.normalizeKey(currentUrl);
                                    if (normalizedKey.length() > 0 && snapshot.keys.contains(normalizedKey)) {
                                        Toast.makeText(activity, R.string.more_sites_already_added, Toast.LENGTH_SHORT).show();
                                        return instance;
                                    }
                                    String host = HomeSiteUtils.hostOf(currentUrl);
                                    if (host.length() > 0 && snapshot.hosts.contains(host)) {
                                        Toast.makeText(activity, R.string.more_sites_already_added, Toast.LENGTH_SHORT).show();
                                        return instance;
                                    }
                                    // The grid holds at most 30 sites: with 30 already present the
                                    // add is refused, and with 29 it goes ahead and the list
                                    // reaches 30.
                                    boolean tooLong = newList.size() >= 30;
                                    if (tooLong) {
                                        Toast.makeText(activity, R.string.menu_grid_home_full, Toast.LENGTH_SHORT).show();
                                        return instance;
                                    }
                                    String newId = KeyNormalizer.generateId();
                                    // A blank page title falls back to the URL. The new item gets
                                    // a freshly generated id and the source tag user.
                                    String finalTitle = StringsKt.isBlank(title) ? currentUrl : title;
                                    newList.add(new ShortcutItem(newId, finalTitle, currentUrl, null, null, "user", false));
                                    // setRecentTabs receives the whole new list, which replaces
                                    // the previous one.
                                    activity.setRecentTabs(newList);
                                    Toast.makeText(activity, R.string.more_sites_added, Toast.LENGTH_SHORT).show();
                                    return instance;
                                }
                            }
                            Toast.makeText(activity, R.string.menu_grid_home_need_page, Toast.LENGTH_SHORT).show();
                            return instance;
                        }
                        case 21: {
                            activity.closeCurrentTab();
                            return instance;
                        }
                        case 22: {
                            String openUrl;
                            // Opens the current page in another app through a chooser.
                            if (!activity.sessionActive) return instance;
                            TabSession session = activity.session;
                            if (session == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("session");
                                throw null;
                            }
                            openUrl = session.currentTab().url;
                            // The home screen and internal URLs have no address to hand off, so
                            // both are refused with the same toast.
                            if (activity.homeShowing) {
                                Toast.makeText(activity, R.string.menu_grid_open_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            boolean isSpecialUrl = AnalyticsState.isInternalUrl(openUrl);
                            if (isSpecialUrl) {
                                Toast.makeText(activity, R.string.menu_grid_open_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            Intent target = null;
                            // Only URLs that isHttpUrl accepts build a chooser. For anything else,
                            // target stays null and the user gets the need-page toast.
                            if (ExternalUrlHandler.isHttpUrl(openUrl)) {
                                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(openUrl));
                                viewIntent.addCategory("android.intent.category.BROWSABLE");
                                // 0x10000000 is FLAG_ACTIVITY_NEW_TASK, and it is set on both the
                                // inner intent and the chooser.
                                viewIntent.addFlags(0x10000000);
                                Intent chooser = Intent.createChooser(viewIntent, activity.getString(R.string.menu_grid_open_external));
                                chooser.addFlags(0x10000000);
                                PackageManager pm = activity.getPackageManager();
                                Iterable resolved;
                                // From API 33 the flags must be passed as ResolveInfoFlags. 131072
                                // is MATCH_ALL in both calls, so all matching activities are
                                // listed, not only the default ones.
                                if (Build.VERSION.SDK_INT >= 33) {
                                    List results = pm.queryIntentActivities(viewIntent, PackageManager.ResolveInfoFlags.of(131072L));
                                    results.getClass();
                                    resolved = results;
                                } else {
                                    List results = pm.queryIntentActivities(viewIntent, 131072);
                                    results.getClass();
                                    resolved = results;
                                }
                                // The initial capacity is the source size when the source is a
                                // Collection, otherwise 10.
                                ArrayList components = new ArrayList(CollectionsKt.collectionSizeOrDefault(resolved, 10));
                                for (ResolveInfo resolveInfo : (Iterable<ResolveInfo>) resolved) {
                                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                                    components.add(new ComponentName(activityInfo.packageName, activityInfo.name));
                                }
                                // The browser's own activities are left out of the chooser
                                ArrayList ownComponents = new ArrayList();
                                // Compares each resolved component's package with this app's
                                // package name to collect the ones to hide.
                                for (Object next : components) {
                                    if (Intrinsics.areEqual(((ComponentName) next).getPackageName(), activity.getPackageName())) {
                                        ownComponents.add(next);
                                    }
                                }
                                ComponentName[] excluded = (ComponentName[]) ownComponents.toArray(new ComponentName[0]);
                                // The exclusion extra is attached only when the array is
                                // non-empty.
                                if (excluded.length != 0) {
                                    chooser.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", (Parcelable[]) excluded);
                                }
                                target = chooser;
                            }
                            if (target == null) {
                                ExternalUrlHandler.showToast(activity, R.string.menu_grid_open_need_page);
                                return instance;
                            }
                            // Launch failures become toasts: one when no app can handle the
                            // intent, another when the system refuses the launch.
                            try {
                                activity.startActivity(target);
                            } catch (ActivityNotFoundException e) {
                                ExternalUrlHandler.showToast(activity, R.string.external_app_not_found);
                            } catch (SecurityException e) {
                                ExternalUrlHandler.showToast(activity, R.string.external_app_launch_failed);
                            }
                            return instance;
                        }
                        case 23: {
                            // JavaScript toggle: it follows the desktop-mode pattern with selector
                            // 2.
                            if (!activity.sessionActive) return instance;
                            TabSession session = activity.session;
                            if (session == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("session");
                                throw null;
                            }
                            String currentUrl = session.currentTab().url;
                            if (activity.homeShowing) currentUrl = null;
                            final String normalized = AnalyticsState.normalizeUrl(currentUrl);
                            boolean javascript = activity.resolveSiteSettings(currentUrl).javaScriptEnabled;
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsApplyJob(normalized, activity, javascript, 2));
                            return instance;
                        }
                        case 24: {
                            // Printing needs an open page. No session, the home screen, an
                            // internal URL or a missing WebView each end with the same need-page
                            // toast, and a missing PrintManager gets its own message.
                            if (!activity.sessionActive || activity.homeShowing) {
                                Toast.makeText(activity, R.string.menu_grid_print_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            TabSession session = activity.session;
                            if (session == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("session");
                                throw null;
                            }
                            TabState currentTab = session.currentTab();
                            if (AnalyticsState.isInternalUrl(currentTab.url)) {
                                Toast.makeText(activity, R.string.menu_grid_print_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            WebView webView = activity.getCurrentWebView();
                            if (webView == null) {
                                Toast.makeText(activity, R.string.menu_grid_print_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            PrintManager printManager = (PrintManager) activity.getSystemService(PrintManager.class);
                            if (printManager == null) {
                                Toast.makeText(activity, R.string.menu_grid_print_unavailable, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            // The job name falls back to the URL when the title is blank, and the
                            // same string is passed to the WebView's document adapter.
                            String printTitle = StringsKt.isBlank(currentTab.title) ? currentTab.url : currentTab.title;
                            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(printTitle);
                            // An empty builder means no print attributes are preset for the job.
                            PrintAttributes printAttributes = new PrintAttributes.Builder().build();
                            printManager.print(printTitle, printAdapter, printAttributes);
                            return instance;
                        }
                        case 25: {
                            // View source uses the same guards as printing, with the source
                            // message; it has no PrintManager check.
                            if (!activity.sessionActive || activity.homeShowing) {
                                Toast.makeText(activity, R.string.menu_grid_source_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            TabSession session = activity.session;
                            if (session == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("session");
                                throw null;
                            }
                            TabState currentTab = session.currentTab();
                            if (AnalyticsState.isInternalUrl(currentTab.url)) {
                                Toast.makeText(activity, R.string.menu_grid_source_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            WebView webView = activity.getCurrentWebView();
                            if (webView == null) {
                                Toast.makeText(activity, R.string.menu_grid_source_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            // The URL is captured now, so the callback still knows which page the
                            // source came from even if the tab navigates before the script
                            // returns.
                            final String currentUrl = currentTab.url;
                            // The script returns the whole serialized document. evaluateJavascript
                            // delivers its result to the callback as a JSON-encoded string.
                            String js = "(function(){return document.documentElement.outerHTML})()";
                            webView.evaluateJavascript(js, new BrowserValueCallback(activity, currentUrl, 0));
                            return instance;
                        }
                        case 26: {
                            activity.startActivity(new Intent(activity, FeedbackActivity.class));
                            return instance;
                        }
                        case 27: {
                            // Offers three clearing actions as a list. DialogClickHandler, built
                            // with mode 1, receives the tapped position: 0 for cache, 1 for
                            // cookies and 2 for history, in the order of this array.
                            String[] items = {
                                activity.getString(R.string.settings_clear_cache),
                                activity.getString(R.string.settings_clear_cookies),
                                activity.getString(R.string.settings_clear_history)
                            };
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                            dialogBuilder.setTitle(R.string.settings_clear_data);
                            DialogClickHandler listener = new DialogClickHandler(activity, 1);
                            dialogBuilder.setItems(items, listener);
                            dialogBuilder.show();
                            return instance;
                        }
                        case 28: {
                            activity.showSecureDnsSheet();
                            return instance;
                        }
                        case 29: {
                            activity.startActivity(new Intent(activity, AdblockListsActivity.class));
                            return instance;
                        }
                        case 30: {
                            activity.startActivity(new Intent(activity, NovelActivity.class));
                            return instance;
                        }
                        case 31: {
                            activity.openChatGpt("menu");
                            return instance;
                        }
                        case 32: {
                            activity.openMusic();
                            return instance;
                        }
                        case 33: {
                            // Summarize needs a session, a page that is not the home screen, a
                            // non-internal http or https URL and a live WebView; each failed guard
                            // shows the same toast.
                            if (!activity.sessionActive) return instance;
                            TabSession session = activity.session;
                            if (session == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("session");
                                throw null;
                            }
                            TabState currentTab = session.currentTab();
                            if (activity.homeShowing) {
                                Toast.makeText(activity, R.string.chatgpt_summarize_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            boolean isSpecialUrl = AnalyticsState.isInternalUrl(currentTab.url);
                            if (isSpecialUrl || (!StringsKt.startsWith(currentTab.url, "http://", true) && !StringsKt.startsWith(currentTab.url, "https://", true))) {
                                Toast.makeText(activity, R.string.chatgpt_summarize_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            WebView webView = activity.getCurrentWebView();
                            if (webView == null) {
                                Toast.makeText(activity, R.string.chatgpt_summarize_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            // The tab state is captured for the callback, so the result stays tied
                            // to the tab that was read rather than to whichever tab is current
                            // when it arrives.
                            final TabState readTab = currentTab;
                            // The script reads the body text (empty if there is no body),
                            // collapses each run of whitespace to one space, trims it and keeps at
                            // most the first 8000 characters. A page text of 12000 characters is
                            // cut to 8000.
                            String js = "(function(){var t=document.body?(document.body.innerText||''):'';t=t.replace(/\\s+/g,' ').trim();if(t.length>8000)t=t.slice(0,8000);return t;})()";
                            webView.evaluateJavascript(js, new BrowserValueCallback(activity, readTab, 1));
                            return instance;
                        }
                        case 34: {
                            // Translate toggle for the current tab, with the same page guards as
                            // summarize.
                            if (!activity.sessionActive) return instance;
                            TabSession session = activity.session;
                            if (session == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("session");
                                throw null;
                            }
                            TabState currentTab = session.currentTab();
                            if (activity.homeShowing) {
                                Toast.makeText(activity, R.string.translate_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            boolean isSpecialUrl = AnalyticsState.isInternalUrl(currentTab.url);
                            if (isSpecialUrl || (!StringsKt.startsWith(currentTab.url, "http://", true) && !StringsKt.startsWith(currentTab.url, "https://", true))) {
                                Toast.makeText(activity, R.string.translate_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            // Both start events are recorded before the WebView and the
                            // translation manager are checked.
                            RemoteIppClient.logNovelEvent(activity, null, "translate_page_start");
                            RemoteIppClient.sendAnalytics(activity, "translate_page_start", MapsKt.emptyMap());
                            WebView webView = activity.getCurrentWebView();
                            if (webView == null) {
                                Toast.makeText(activity, R.string.translate_need_page, Toast.LENGTH_SHORT).show();
                                return instance;
                            }
                            TranslationManager manager = activity.translationManager;
                            if (manager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("translationManager");
                                throw null;
                            }
                            final String tabId = currentTab.id;
                            tabId.getClass();
                            Log.i("Translation", "onMenuClick tab=" + tabId);
                            // The manager keeps per-tab entries in a ConcurrentHashMap keyed by
                            // tab id. A missing entry gives a null status, which counts as not
                            // translated.
                            TranslationEntry entry = (TranslationEntry) ((ConcurrentHashMap) manager.tabs).get(tabId);
                            TranslationStatus status = entry != null ? entry.status : null;
                            // A translated tab is restored. A tab still collecting or translating
                            // is released first, and translation then starts again. Any other
                            // status, or no entry, starts translation directly.
                            if (status == TranslationStatus.TRANSLATED) {
                                manager.restoreTab(tabId);
                            } else {
                                TranslationStatus status2 = entry != null ? entry.status : null;
                                if (status2 == TranslationStatus.COLLECTING || (entry != null ? entry.status : null) == TranslationStatus.TRANSLATING) {
                                    manager.releaseTab(tabId);
                                }
                                manager.startTranslation(webView, tabId);
                            }
                            return instance;
                        }
                        case 35: {
                            // finishAffinity finishes this activity together with the activities
                            // below it in the task that share its affinity.
                            activity.finishAffinity();
                            return instance;
                        }
                    }
                    // An ordinal with no case reaches Logger3.unreachable, and invoke returns
                    // null.
                    Logger3.unreachable();
                    return null;
                }
                case 7: {
                    // A second dispatcher on the same NavigationEvent enum that handles only
                    // ordinals 28 and 34. Every other ordinal does nothing and returns Unit.
                    NavigationEvent navEvent = (NavigationEvent) o;
                    navEvent.getClass();
                    switch (navEvent.ordinal()) {
                        case 28: {
                            // Opens the network screen with the tab extra set to 1.
                            Intent intent = new Intent(activity, NetworkOptimizeActivity.class).putExtra("tab", 1);
                            intent.getClass();
                            activity.startActivity(intent);
                            break;
                        }
                        case 34: {
                            // A kind 11 handler is passed to the task as onHasNovels, so whatever
                            // string the task passes to it is treated as a source language and
                            // starts a translation of the current page. settingsRepo must already
                            // be initialized.
                            Function1 onHasNovels = new MenuActionHandler(activity, 11);
                            SettingsRepository repository = activity.settingsRepo;
                            if (repository == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("settingsRepo");
                                throw null;
                            }
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NovelSuspendTask(repository, activity, onHasNovels, null, 15));
                            break;
                        }
                    }
                    return instance;
                }
                case 8: {
                    // Sets isPrivate to true and resets activeTabIds so it holds only this item's
                    // id; a null id leaves the set empty. The tab list is then redrawn.
                    TabListItem input = (TabListItem) o;
                    input.getClass();
                    String tabId = input.getId();
                    activity.isPrivate = true;
                    AbstractCollection activeIds = activity.activeTabIds;
                    activeIds.clear();
                    if (tabId != null) {
                        activeIds.add(tabId);
                    }
                    activity.updateTabList();
                    return instance;
                }
                case 9: {
                    // Toggles this item's id in activeTabIds: an id already present is removed and
                    // an absent one is added, so two calls restore the starting state. The list is
                    // redrawn each time.
                    TabListItem input = (TabListItem) o;
                    input.getClass();
                    AbstractCollection activeIds = activity.activeTabIds;
                    String tabId = input.getId();
                    if (activeIds.contains(tabId)) {
                        activeIds.remove(tabId);
                    } else {
                        activeIds.add(tabId);
                    }
                    activity.updateTabList();
                    return instance;
                }
                case 10: {
                    // Formats one reward ledger entry as display text. Unlike the other kinds,
                    // this branch returns that String to the caller.
                    LedgerSummary entry = (LedgerSummary) o;
                    entry.getClass();
                    String sourceLabel;
                    String type = entry.getRewardType();
                    type.getClass();
                    // The four known reward types map to their own labels. Any other string falls
                    // back to the other label, while a null type has already failed the getClass
                    // check above.
                    switch (type) {
                        case "DAY_2_RETURN":
                            sourceLabel = activity.getString(R.string.home_traffic_reward_type_day2);
                            sourceLabel.getClass();
                            break;
                        case "DAY_3_RETURN":
                            sourceLabel = activity.getString(R.string.home_traffic_reward_type_day3);
                            sourceLabel.getClass();
                            break;
                        case "NEW_USER":
                            sourceLabel = activity.getString(R.string.home_traffic_reward_type_new_user);
                            sourceLabel.getClass();
                            break;
                        case "BROWSE_REWARD":
                            sourceLabel = activity.getString(R.string.home_traffic_reward_type_browse);
                            sourceLabel.getClass();
                            break;
                        default:
                            sourceLabel = activity.getString(R.string.home_traffic_reward_type_other);
                            sourceLabel.getClass();
                            break;
                    }
                    int mb = entry.getAmountMb();
                    String amountLabel;
                    // Amounts of 1024 MB and up are shown in GB. 2048 gives 2.0, which equals its
                    // long part, so the whole-number format gets 2; 1536 gives 1.5 and uses the
                    // fractional format; 512 stays in MB.
                    if (mb >= 1024) {
                        double gb = mb / 1024.0;
                        long whole = (long) gb;
                        if (gb == (double) whole) {
                            amountLabel = activity.getString(R.string.home_traffic_reward_gb_whole, whole);
                            amountLabel.getClass();
                        } else {
                            amountLabel = activity.getString(R.string.home_traffic_reward_gb_frac, gb);
                            amountLabel.getClass();
                        }
                    } else {
                        amountLabel = activity.getString(R.string.home_traffic_reward_mb, mb);
                        amountLabel.getClass();
                    }
                    // The epoch day is written as an ISO yyyy-MM-dd date through
                    // LocalDate.toString, then combined with the source and amount labels.
                    String ledgerLine = activity.getString(R.string.home_traffic_reward_ledger_line, sourceLabel, amountLabel, LocalDate.ofEpochDay(entry.getEpochDay()).toString());
                    ledgerLine.getClass();
                    return ledgerLine;
                }
                case 11: {
                    // The string is a source language for translating the current page. Without a
                    // session, or on the home screen, nothing happens.
                    String originalLang = (String) o;
                    originalLang.getClass();
                    if (!activity.sessionActive) return instance;
                    if (activity.homeShowing) return instance;
                    TabSession session = activity.session;
                    if (session == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                        throw null;
                    }
                    TabState currentTab = session.currentTab();
                    WebView webView = activity.getCurrentWebView();
                    if (webView != null) {
                        TranslationManager manager = activity.translationManager;
                        if (manager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("translationManager");
                            throw null;
                        }
                        String tabId = currentTab.id;
                        tabId.getClass();
                        // The task runs in the translation manager's own scope, not the activity's
                        // lifecycle scope, and gets the language, the manager, the tab id and the
                        // WebView.
                        BuildersKt.launch((CoroutineScope) manager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PageTranslateTask(originalLang, manager, tabId, webView));
                    }
                    // Translation state is refreshed even when there was no WebView and nothing
                    // was started.
                    activity.updateTranslationState();
                    return instance;
                }
                case 12: {
                    // The argument is compared with the domain of the current tab's URL, so it is
                    // a domain string.
                    String article = (String) o;
                    article.getClass();
                    // The site settings sheet stored a change for this host; the open page takes
                    // it (reconfigured and reloaded) when it shows that host.
                    if (activity.sessionActive && !activity.homeShowing && Intrinsics.areEqual(AnalyticsState.domainOf(activity.session.currentTab().url), article)) activity.refreshIfNeeded(true);
                    return instance;
                }
                default: {
                    // Search engine choice. Choosing the engine already set on the session changes
                    // nothing.
                    SearchEngine engine = (SearchEngine) o;
                    engine.getClass();
                    if (!activity.sessionActive) return instance;
                    TabSession session = activity.session;
                    if (session == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                        throw null;
                    }
                    if ((SearchEngine) session.searchEngine != engine) {
                        // The new engine is stored in the session and in a copy of siteSettings
                        // where only the engine field differs; all other fields are passed through
                        // unchanged.
                        session.searchEngine = engine;
                        SiteSettings s = activity.siteSettings;
                        activity.siteSettings = s.copy(s.javaScriptEnabled, s.blockPopups, s.dohEnabled, s.dohUrl, s.desktopMode, s.blockedDomains, s.networkMode, engine, s.darkMode, s.adBlockEnabled, s.adBlockWhitelist, s.loadImages, s.textZoom, s.webContentsDebugging, s.vpnLineId);
                        activity.updateSearchEngineIcon();
                        MainBinding binding = activity.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        // Suggestions are rebuilt for whichever input has focus, checking the URL
                        // field before the search field. A null Editable counts as an empty
                        // prefix, and if neither field is focused no rebuild happens.
                        if (binding.urlInput.isFocused()) {
                            MainBinding binding2 = activity.binding;
                            if (binding2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            Editable text = binding2.urlInput.getText();
                            String sanitized = text != null ? text.toString() : null;
                            String prefix = sanitized != null ? sanitized : "";
                            activity.updateOmniboxSuggestions(prefix);
                        } else {
                            MainBinding binding3 = activity.binding;
                            if (binding3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            if (binding3.searchInput.isFocused()) {
                                MainBinding binding4 = activity.binding;
                                if (binding4 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                Editable text = binding4.searchInput.getText();
                                String sanitized = text != null ? text.toString() : null;
                                String prefix = sanitized != null ? sanitized : "";
                                activity.updateOmniboxSuggestions(prefix);
                            }
                        }
                        // BrowserSuspendTask is started with 26 and the chosen engine after the
                        // in-memory state has been updated.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BrowserSuspendTask(26, null, activity, engine));
                    }
                    return instance;
                }
            }
        } catch (Throwable th) {
            // rethrow's type parameter is inferred as RuntimeException here, so the compiler
            // accepts the throw; at run time the original Throwable propagates as it is.
            throw rethrow(th);
        }
    }
    /**
     * The cast to T is unchecked and erased, so the real Throwable is thrown without wrapping, and
     * the declared RuntimeException return value is never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw ((T)t);
    }
}
