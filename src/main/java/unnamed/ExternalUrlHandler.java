/*
 * Decides whether a URL should be handled outside the WebView, and if so launches it. open first
 * sorts the URL into an ExternalNavigation: not consumed for blank, http(s) or internal-scheme
 * URLs; consumed with an intent to launch; consumed with an http(s) URL to load in the WebView; or
 * consumed with nothing, which swallows links that fail to parse or sanitize. Each intent started
 * here first goes through prepareIntent. A failed launch falls back to browser_fallback_url, then
 * the market and web store pages, then a toast.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.renviro.browser.R;

import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 处理外链：在真正交给系统/其他 App 之前完成意图合法性校验、来源身份隔离以及提权标志裁剪。
 */
public abstract class ExternalUrlHandler {

    /**
     * Schemes that never leave the browser: open reports not consumed when either the URL's own
     * scheme or the resolved intent's data scheme is in this set.
     */
    public static final Set<String> internalSchemes = SetsKt.setOf(new String[]{
            "about", "javascript", "data", "file", "blob",
            "content", "ws", "wss", "chrome", "chrome-extension"});

    /**
     * Actions prepareIntent keeps unchanged; CALL is turned into DIAL, and any other action
     * becomes VIEW only if the intent carries data.
     */
    public static final Set<String> allowedActions = SetsKt.setOf(new String[]{
            "android.intent.action.VIEW", "android.intent.action.MAIN", "android.intent.action.DIAL",
            "android.intent.action.SENDTO", "android.intent.action.SEND"});

    public static boolean isHttpUrl(String str) {
        return StringsKt.startsWith(str, "http://", true) || StringsKt.startsWith(str, "https://", true);
    }

    /**
     * Sanitizes the intent in place; str is this app's package. Returns false only when the action
     * is outside the allowed set and there is no data to view.
     */
    public static boolean prepareIntent(Intent intent, String str) {
        String action = intent.getAction();
        if (action == null || StringsKt.isBlank(action)) {
            // A missing or blank action becomes VIEW, so an intent carrying only data falls into
            // the allowed set below.
            intent.setAction(Intent.ACTION_VIEW);
        }
        String action2 = intent.getAction();
        if (Intrinsics.areEqual(action2, Intent.ACTION_CALL)) {
            // DIAL opens the dialer with the number filled in instead of placing the call.
            intent.setAction(Intent.ACTION_DIAL);
        } else if (allowedActions.contains(action2)) {
            // 保留白名单内的 action
        } else {
            // An unknown action with no data has nothing to view, so the intent is rejected.
            if (intent.getData() == null) {
                return false;
            }
            Log.w("ExternalUrl", "外链 action=" + action2 + " 已降为 VIEW");
            intent.setAction(Intent.ACTION_VIEW);
        }
        // BROWSABLE limits resolution to activities that declare they may be opened from a browser
        // link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and selector makes resolution go through intent filters instead
        // of an explicit class named by the page.
        intent.setComponent(null);
        intent.setSelector(null);
        // A link naming this app's own package is not pinned to it; other target packages are
        // kept.
        if (Intrinsics.areEqual(intent.getPackage(), str)) {
            intent.setPackage(null);
        }
        int flags = intent.getFlags();
        // Stripping the URI grant flags stops the launched app from receiving read, write or
        // persistable access to URIs through this app.
        intent.setFlags(flags & ~Intent.FLAG_GRANT_READ_URI_PERMISSION
                & ~Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                & ~Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                & ~Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // Needed for startActivity from a non-Activity context; the target also opens in its own
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return true;
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context.getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false when the WebView should keep the URL. Returns true once the URL is consumed,
     * even if the launch then fails and only a toast is shown.
     */
    public static boolean open(Context context, String url, WebView webView) {
        ExternalNavigation externalNavigationInterceptExternalUrl;
        Intent intentParseUri;
        String urlScheme;
        String ownPackage = context.getPackageName();
        if (StringsKt.isBlank(url) || isHttpUrl(url)) {
            externalNavigationInterceptExternalUrl = new ExternalNavigation(false, null, null, 6);
        } else {
            // Scheme is the text before the first colon, accepted only if every character is a
            // letter, digit, '+', '.' or '-': "tel:123" gives "tel"; "a/b:c" and ":x" give null.
            int colonIndex = url.indexOf(':');
            String dataScheme = null;
            if (colonIndex > 0) {
                String prefix = url.substring(0, colonIndex);
                int index = 0;
                while (true) {
                    if (index >= prefix.length()) {
                        urlScheme = prefix.toLowerCase(Locale.ROOT);
                        break;
                    }
                    char ch = prefix.charAt(index);
                    if (!Character.isLetterOrDigit(ch) && ch != '+' && ch != '.' && ch != '-') {
                        urlScheme = null;
                        break;
                    }
                    index++;
                }
            } else {
                urlScheme = null;
            }
            if (urlScheme == null || internalSchemes.contains(urlScheme)) {
                externalNavigationInterceptExternalUrl = new ExternalNavigation(false, null, null, 6);
            } else {
                try {
                    // intent: and android-app: URLs are parsed with their own URI flags; any other
                    // scheme is wrapped as a VIEW of the raw URL.
                    if (StringsKt.startsWith(url, "intent:", true)) {
                        intentParseUri = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } else if (StringsKt.startsWith(url, "android-app:", true)) {
                        intentParseUri = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                    } else {
                        intentParseUri = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                } catch (Exception e) {
                    Log.w("ExternalUrl", "解析外链失败 url=".concat(url), e);
                    intentParseUri = null;
                }
                if (intentParseUri == null) {
                    // A URL that fails to parse is consumed with nothing launched, so it is
                    // neither loaded nor opened.
                    externalNavigationInterceptExternalUrl = new ExternalNavigation(true, null, null, 6);
                } else if (prepareIntent(intentParseUri, ownPackage)) {
                    Uri data = intentParseUri.getData();
                    String scheme = data != null ? data.getScheme() : null;
                    if (scheme != null) {
                        dataScheme = scheme.toLowerCase(Locale.ROOT);
                    }
                    // Catches intent URLs whose data resolves to an internal scheme, such as an
                    // intent: link carrying javascript data.
                    if (internalSchemes.contains(dataScheme)) {
                        externalNavigationInterceptExternalUrl = new ExternalNavigation(false, null, null, 6);
                    } else {
                        externalNavigationInterceptExternalUrl = null;
                        if (dataScheme != null) {
                            String lowerCase = dataScheme.toLowerCase(Locale.ROOT);
                            if (lowerCase.equals("http") || lowerCase.equals("https")) {
                                String targetPackage = intentParseUri.getPackage();
                                // An http(s) target with no package is loaded in the WebView
                                // rather than launched; if its data string is blank or not
                                // http(s), the URL is left unconsumed.
                                if (targetPackage == null || StringsKt.isBlank(targetPackage)) {
                                    String strOrNull = intentParseUri.getDataString();
                                    externalNavigationInterceptExternalUrl = (strOrNull == null || StringsKt.isBlank(strOrNull) || !isHttpUrl(strOrNull))
                                            ? new ExternalNavigation(false, null, null, 6)
                                            : new ExternalNavigation(true, null, strOrNull, 2);
                                }
                            }
                        }
                        // Reached for non-web data, no data, or a web URL aimed at a specific
                        // package: launch the sanitized intent.
                        if (externalNavigationInterceptExternalUrl == null) {
                            externalNavigationInterceptExternalUrl = new ExternalNavigation(true, intentParseUri, null, 4);
                        }
                    }
                } else {
                    externalNavigationInterceptExternalUrl = new ExternalNavigation(true, null, null, 6);
                }
            }
        }
        if (!externalNavigationInterceptExternalUrl.consumed) {
            return false;
        }
        Intent intent = externalNavigationInterceptExternalUrl.launchIntent;
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The fallback is read under both extra names and accepted only if it is http(s);
                // it also needs a WebView to load into.
                String stringExtra = intent.getStringExtra("browser_fallback_url");
                if (stringExtra == null) {
                    stringExtra = intent.getStringExtra("S.browser_fallback_url");
                }
                String fallbackUrl = (stringExtra != null && isHttpUrl(stringExtra)) ? stringExtra : null;
                if (fallbackUrl != null && !StringsKt.isBlank(fallbackUrl) && webView != null) {
                    webView.loadUrl(fallbackUrl);
                } else {
                    String strOrNull2 = intent.getPackage();
                    if (strOrNull2 != null && !StringsKt.isBlank(strOrNull2)) {
                        // With a target package, tries the market page and then the web store
                        // page. Each is a VIEW intent, so prepareIntent accepts it, and the first
                        // launch that succeeds ends the method.
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=".concat(strOrNull2)));
                        String ownPackage2 = context.getPackageName();
                        if (prepareIntent(intent2, ownPackage2)) {
                            try {
                                context.startActivity(intent2);
                                return true;
                            } catch (Exception ignored) {
                                // 继续尝试网页版商店
                            }
                        }
                        Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=".concat(strOrNull2)));
                        String ownPackage3 = context.getPackageName();
                        if (prepareIntent(intent3, ownPackage3)) {
                            try {
                                context.startActivity(intent3);
                                return true;
                            } catch (Exception ignored) {
                                // 回落到提示
                            }
                        }
                    }
                    // Reached when there is no usable fallback or package, or when both store
                    // launches fail.
                    showToast(context, R.string.external_app_not_found);
                }
            } catch (SecurityException e) {
                Log.w("ExternalUrl", "唤起外部应用被拒绝 url=".concat(url), e);
                showToast(context, R.string.external_app_launch_failed);
            } catch (Exception e) {
                Log.w("ExternalUrl", "唤起外部应用失败 url=".concat(url), e);
                showToast(context, R.string.external_app_launch_failed);
            }
        } else {
            String webUrl = externalNavigationInterceptExternalUrl.loadInWebView;
            // The WebView path needs both a non-blank URL and a WebView; otherwise the URL is
            // still consumed without any load.
            if (webUrl != null && !StringsKt.isBlank(webUrl) && webView != null) {
                webView.loadUrl(webUrl);
            }
        }
        return true;
    }
}
