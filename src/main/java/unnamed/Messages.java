package unnamed;

import com.google.common.base.Strings;

/**
 * Guava's message formatting under the name Preconditions calls it by.
 */
public final class Messages {
    private Messages() {
    }

    /** Strings.lenientFormat: each %s takes the next argument, extra arguments go in brackets. */
    public static String format(String template, Object... args) {
        return Strings.lenientFormat(template, args);
    }
}
