/*
 * Spannable, mutable text seeded from the given sequence, adding no behaviour of its own.
 */
package unnamed;

import android.text.SpannableStringBuilder;

public final class TextSpanBuilder extends SpannableStringBuilder {
    public TextSpanBuilder(CharSequence text) {
        super(text);
    }
}
