/*
 * Callback that writes a string into a given StringBuilder.
 */
package unnamed;

public interface StringAppender {
    void appendTo(String str, StringBuilder builder);
}
