package unnamed;

import kotlin.text.StringsKt;

/**
 * Kotlin's String.startsWith(prefix, ignoreCase) under the name AppHelper calls it by.
 */
public final class StringReplacer {
    private StringReplacer() {
    }

    public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(value, prefix, ignoreCase);
    }
}
