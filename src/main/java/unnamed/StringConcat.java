/*
 * Joins a prefix, an int and a suffix into one new String.
 */
package unnamed;

/**
 * prefix + number + suffix.
 */
public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
