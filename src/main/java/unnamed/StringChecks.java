package unnamed;

import kotlin.text.StringsKt;

/**
 * Kotlin's CharSequence.isBlank under the name AppHelper calls it by.
 */
public final class StringChecks {
    private StringChecks() {
    }

    public static boolean isBlank(CharSequence value) {
        return StringsKt.isBlank(value);
    }
}
