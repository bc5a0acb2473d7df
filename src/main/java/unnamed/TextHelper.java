package unnamed;

/**
 * Text helpers.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /** The key a search matches on: the query trimmed, else the fallback trimmed. */
    public static String searchKey(String query, String fallback) {
        String key = query.trim();
        return key.isEmpty() ? fallback.trim() : key;
    }
}
