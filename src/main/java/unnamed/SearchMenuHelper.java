/*
 * Keeps one search entry of its own in an options menu. addSearchItem hides other visible items
 * that isSearchItem recognises by a web-search intent, by a text-processing intent aimed at a
 * quick-search-box package, or by a search-like title, then adds its own item with the fixed id
 * unless one is already present. isSearchItem never matches that own item, so repeated calls leave
 * it visible.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Locale;

public abstract class SearchMenuHelper {

    public static final kotlin.text.Regex WHITESPACE_REGEX = new kotlin.text.Regex("\\s+");

    // 1263424305 为本类添加的搜索菜单项的 id
    public static boolean addSearchItem(Menu menu, String title) {
        boolean found = false;
        for (int i = 0, n = menu.size(); i < n; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() != 1263424305 && isSearchItem(item) && item.isVisible()) {
                item.setVisible(false);
                found = true;
            }
        }
        for (kotlin.collections.IntIterator it = kotlin.ranges.RangesKt.until(0, menu.size()).iterator(); it.hasNext(); ) {
            if (menu.getItem(it.nextInt()).getItemId() == 1263424305) return found;
        }
        // The new item goes at order 2 and stays the only one with this id, since the loop above
        // returns first when it exists.
        menu.add(Menu.NONE, 1263424305, 2, title).setShowAsAction(5);
        return true;
    }

    public static boolean isSearchItem(MenuItem menuItem) {
        if (menuItem.getItemId() == 1263424305) return false;
        Intent intent = menuItem.getIntent();
        String action = intent != null ? intent.getAction() : null;
        if (kotlin.jvm.internal.Intrinsics.areEqual(action, "android.intent.action.WEB_SEARCH")) return true;
        // Any package name containing quicksearchbox matches; a missing component counts as an
        // empty name and does not.
        if (kotlin.jvm.internal.Intrinsics.areEqual(action, "android.intent.action.PROCESS_TEXT")) {
            ComponentName componentName = intent.getComponent();
            String packageName = componentName != null ? componentName.getPackageName() : null;
            if (packageName == null) packageName = "";
            packageName = packageName.toLowerCase(Locale.ROOT);
            packageName.getClass();
            if (kotlin.text.StringsKt.contains(packageName, "googlequicksearchbox", false) || kotlin.text.StringsKt.contains(packageName, "quicksearchbox", false)) {
                return true;
            }
        }
        CharSequence title = menuItem.getTitle();
        String titleStr = title != null ? title.toString() : null;
        if (titleStr == null) return false;
        // Titles are trimmed and lower-cased with Locale.ROOT first, so matching ignores case and
        // surrounding spaces; a missing or blank title is never a search item.
        String normalized = kotlin.text.StringsKt.trim((CharSequence) titleStr).toString();
        if (normalized == null) return false;
        normalized = normalized.toLowerCase(Locale.ROOT);
        normalized.getClass();
        if (normalized.length() == 0) return false;
        // Example: "Search with Bing" becomes "search with bing" and matches the startsWith rule,
        // while "Research" matches nothing and returns false. The non-ASCII rules compare against
        // fixed phrases, the last one needing two terms present and a third absent.
        return normalized.equals("\u641c\u7d22") || normalized.equals("search") || kotlin.text.StringsKt.contains(normalized, "\u641c\u7d22\u7f51\u9875", false) || kotlin.text.StringsKt.contains(normalized, "\u7f51\u9875\u641c\u7d22", false) || kotlin.text.StringsKt.contains(normalized, "\u7f51\u7edc\u641c\u7d22", false) || kotlin.text.StringsKt.contains(normalized, "web search", false) || kotlin.text.StringsKt.contains(normalized, "search the web", false) || kotlin.text.StringsKt.contains(normalized, "search web", false) || kotlin.text.StringsKt.contains(normalized, "search google", false) || kotlin.text.StringsKt.contains(normalized, "search bing", false) || kotlin.text.StringsKt.contains(normalized, "search yahoo", false) || kotlin.text.StringsKt.startsWith(normalized, "search with", false) || (kotlin.text.StringsKt.contains(normalized, "\u7528", false) && kotlin.text.StringsKt.contains(normalized, "\u641c\u7d22", false) && !kotlin.text.StringsKt.contains(normalized, "\u7ffb\u8bd1", false));
    }
}
