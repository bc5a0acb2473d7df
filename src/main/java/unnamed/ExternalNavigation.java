/*
 * Immutable result that tells whether a navigation was consumed and what follows: an Intent to
 * launch, a URL to load in the WebView, or neither. The constructor's flags argument lets a caller
 * omit either value, and the value methods compare and print all three fields.
 */
package unnamed;

import android.content.Intent;

public final class ExternalNavigation {
    public final boolean consumed;
    public final String loadInWebView;
    public final Intent launchIntent;

    public ExternalNavigation(boolean consumed, Intent launchIntent, String loadInWebView, int flags) {
        // Bit 2 drops the intent and bit 4 drops the URL; for example, flags 6 leaves both null,
        // and flags 0 keeps both as given.
        Intent resolvedIntent = (flags & 2) != 0 ? null : launchIntent;
        String resolvedUrl = (flags & 4) != 0 ? null : loadInWebView;
        this.consumed = consumed;
        this.launchIntent = resolvedIntent;
        this.loadInWebView = resolvedUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof ExternalNavigation)) {
                return false;
            }
            if (this.consumed == ((ExternalNavigation)other).consumed) {
                Intent webView = this.launchIntent;
                // Two results are equal only when the consumed flag, the intent and the URL all
                // match, with null equal to null.
                return (!kotlin.jvm.internal.Intrinsics.areEqual(webView, ((ExternalNavigation)other).launchIntent)) ? false :
                        (!kotlin.jvm.internal.Intrinsics.areEqual(this.loadInWebView, ((ExternalNavigation)other).loadInWebView) ? false : true);
            }
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The three fields are folded with the usual multiply-by-31 scheme, and a null field adds
        // 0.
        int result = Boolean.hashCode(this.consumed) * 31;
        result = (result + (this.launchIntent == null ? 0 : this.launchIntent.hashCode())) * 31;
        return result + (this.loadInWebView != null ? this.loadInWebView.hashCode() : 0);
    }

    @Override
    public String toString() {
        return new StringBuilder("ExternalNavigation(consumed=").append(this.consumed).append(", launch=").append(this.launchIntent).append(", loadInWebView=").append(loadInWebView).append(")").toString();
    }
}
