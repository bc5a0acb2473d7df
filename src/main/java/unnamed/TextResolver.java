/*
 * Single-method contract that resolves a key to text, given a fallback string.
 */
package unnamed;

public interface TextResolver {
	CharSequence resolveText(String key, String fallback);
}
