/*
 * Plain CharSequence gives false; Spanned text is true only when the span starts at offset.
 */
package unnamed;

import android.text.Spanned;

public abstract class SpanUtils {
    public static boolean isSpanStartAt(CharSequence text, Object span, int offset) {
        return (text instanceof Spanned) && ((Spanned) text).getSpanStart(span) == offset;
    }
}
