/*
 * Handles WebView script results and chooses a path by kind. Kind 0 takes the page source that a
 * script returned and opens it in a new tab as escaped text. Kind 1 takes the page text and starts
 * ChatGptActivity in summarize mode. Any other kind passes the string to a function on the
 * TranslationManager's handler. The kind also fixes how target and argument are cast, so the
 * constructor must receive the matching pair.
 */
package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.renviro.app.MainActivity;
import com.renviro.app.ui.ai.ChatGptActivity;
import com.renviro.browser.R;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONTokener;

public final class BrowserValueCallback implements ValueCallback {
    public final int kind;
    public final Object target;
    public final Object argument;

    public BrowserValueCallback(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onReceiveValue(Object value) {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        // Case 0 expects a MainActivity and a page URL String. Case 1 expects a MainActivity and a
        // TabState. Any other kind expects a TranslationManager and a Function1.
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) target;
                String pageUrl = (String) argument;
                int flags = MainActivity.NO_FLAGS;
                String rawSource = (String) value;
                String source;
                // The script result is a JSON string literal; wrap it in an array to decode it.
                if (rawSource != null && !StringsKt.isBlank(rawSource) && !rawSource.equals("null")) {
                    Object parsed;
                    try {
                        // For a result of "a\nb" in JSON form, the array text is ["a\nb"] and
                        // getString(0) gives a, a real newline, then b. A parse error is caught as
                        // a failure Result and is not thrown.
                        parsed = new JSONArray("[" + rawSource + "]").getString(0);
                    } catch (Throwable e) {
                        parsed = ResultKt.createFailure(e);
                    }
                    // A caught failure becomes null, so it ends in the same toast as a missing or
                    // blank result.
                    source = (String) (parsed instanceof Result.Failure ? null : parsed);
                } else {
                    source = null;
                }
                if (source == null || StringsKt.isBlank(source)) {
                    Toast.makeText(mainActivity, R.string.menu_grid_source_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // If no session is active, the decoded source is dropped and no toast is shown.
                if (mainActivity.sessionActive) {
                    String escapeHtml = Html.escapeHtml(source);
                    // The URL used as the title and the source are both HTML-escaped, so the
                    // markup shows as text inside the pre block and is not rendered.
                    String format = String.join("", "<!DOCTYPE html><meta charset=\"utf-8\"><title>", Html.escapeHtml(pageUrl), "</title><pre style=\"white-space:pre-wrap;word-break:break-all;font:12px/1.4 monospace\">", escapeHtml, "</pre>");
                    TabSession tabSession = mainActivity.session;
                    if (tabSession == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                        throw null;
                    }
                    AnalyticsState pageState = AnalyticsState.INSTANCE;
                    // addTab runs before currentTab() is read again below, and that current tab is
                    // the one that gets the new title and the source page.
                    tabSession.addTab("about:blank");
                    Map eventParams = Collections.singletonMap("entry", "menu");
                    try {
                        AnalyticsManager2 analyticsManager = AnalyticsManager2.INSTANCE;
                        AnalyticsManager2.trackEvent(mainActivity, "browser_tab_created", eventParams);
                    } catch (Throwable e) {
                        // Analytics errors are ignored.
                    }
                    // Both flags are cleared before applyHomeMode so that it applies the state
                    // with no home screen and no URL editing.
                    mainActivity.homeShowing = false;
                    mainActivity.editingUrl = false;
                    mainActivity.applyHomeMode();
                    // The session is read and null-checked again after the calls above and is not
                    // reused from the earlier local.
                    tabSession = mainActivity.session;
                    if (tabSession == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                        throw null;
                    }
                    TabState createTab = tabSession.currentTab();
                    escapeHtml = mainActivity.getString(R.string.menu_grid_source);
                    createTab.getClass();
                    createTab.title = escapeHtml;
                    WebView orCreateWebView = mainActivity.getOrCreateWebView(createTab, false);
                    mainActivity.showWebView(orCreateWebView);
                    // pageUrl is the base URL, so the source page is tied to the page it came
                    // from. The history URL is null.
                    orCreateWebView.loadDataWithBaseURL(pageUrl, format, "text/html", "utf-8", null);
                    mainActivity.refreshUi();
                    // saveTabs runs last, so the saved state holds the new tab with its title.
                    mainActivity.saveTabs();
                    return;
                }
                return;

            case 1:
                MainActivity activity = (MainActivity) target;
                TabState pageTab = (TabState) argument;
                int summaryFlags = MainActivity.NO_FLAGS;
                String rawText = (String) value;
                String pageText = "";
                // A null, blank or literal "null" result leaves pageText empty, which leads to the
                // empty-summary toast.
                if (rawText != null && !StringsKt.isBlank(rawText) && !rawText.equals("null")) {
                    try {
                        String decoded = null;
                        // If the JSON value is not a string, decoded stays null and pageText stays
                        // empty.
                        Object parsedValue = new JSONTokener(rawText).nextValue();
                        if (parsedValue instanceof String) {
                            decoded = (String) parsedValue;
                        }
                        if (decoded != null) {
                            pageText = decoded;
                        }
                    } catch (Exception e) {
                        // Fall back to stripping the surrounding quotes by hand.
                        pageText = StringsKt.trim(StringsKt.trim(rawText).toString(), '"');
                    }
                    // The trim applies on both the decoded path and the fallback path, so text
                    // made only of whitespace also counts as empty below.
                    pageText = StringsKt.trim(pageText).toString();
                }
                if (StringsKt.isBlank(pageText)) {
                    Toast.makeText(activity, R.string.chatgpt_summarize_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                String tabUrl = pageTab.url;
                String tabTitle = pageTab.title;
                // getClass() acts as a null check here and throws if the tab's url or title is
                // null.
                tabUrl.getClass();
                tabTitle.getClass();
                // The extracted text is sent to ChatGptActivity as an Intent extra, along with the
                // tab's URL and title and the summarize mode and analytics entry.
                Intent intent = new Intent(activity, ChatGptActivity.class).putExtra("mode", "summarize").putExtra("analytics_entry", "summarize").putExtra("page_url", tabUrl).putExtra("page_title", tabTitle).putExtra("page_text", pageText);
                intent.getClass();
                activity.startActivity(intent);
                return;

            default:
                TranslationManager translationManager = (TranslationManager) target;
                Function1 suspendFunction1 = (Function1) argument;
                String text = (String) value;
                ((Handler) translationManager.handler).post(() -> suspendFunction1.invoke(text));
                return;
        }
    }
}
