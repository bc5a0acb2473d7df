package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The characters and words that make a plain (unquoted) scalar read as something else.
 */
public final class QuotingRules {
    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList(
            "null", "~", "true", "false", "yes", "no", "on", "off", "y", "n", ".nan", ".inf", "-.inf", "+.inf"));

    private QuotingRules() {
    }

    /** Indicators and separators: # : , [ ] { } & * ! | > ' " % @ ` and the quote itself. */
    public static boolean isSpecialChar(char c) {
        return "#:,[]{}&*!|>'\"%@`?".indexOf(c) >= 0;
    }

    /** C0 and C1 control characters and DEL. */
    public static boolean isControlChar(char c) {
        return c < ' ' || (c >= 0x7f && c <= 0x9f);
    }

    /** Words read as null, booleans or special numbers, in any case. */
    public static boolean isReservedWord(String value) {
        return RESERVED.contains(value.toLowerCase(Locale.ROOT));
    }
}
