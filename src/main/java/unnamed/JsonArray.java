/*
 * A list that serialises itself as a JSON array. Every output method delegates to writeJsonList,
 * which writes null elements as the literal null and hands other elements to JsonValues.write with
 * the given style. The variants without a style use JsonValues.DEFAULT_STYLE.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonArray extends ArrayList implements JsonConvertible, Describable {
    /**
     * An IOException is swallowed, and whatever had been appended so far is returned.
     */
    public static String toJsonString(List list, TextBuffer textBuffer) {
        StringBuilder sb = new StringBuilder();
        try {
            writeJsonList(list, sb, textBuffer);
        } catch (IOException ignored) {
        }
        return sb.toString();
    }

    public static void writeJsonList(List list, StringBuilder sb, TextBuffer textBuffer) throws IOException {
        // The flag skips the comma before the first element, so an empty list gives [] and a list
        // of 1 and null gives [1,null].
        sb.append('[');
        boolean z = true;
        for (Object obj : list) {
            if (z) {
                z = false;
            } else {
                sb.append(',');
            }
            if (obj == null) {
                sb.append((CharSequence) "null");
            } else {
                JsonValues.write(obj, sb, textBuffer);
            }
        }
        sb.append(']');
    }

    @Override
    public final String toJson(TextBuffer textBuffer) {
        return toJsonString(this, textBuffer);
    }

    @Override
    public final String toJson() {
        return toJsonString(this, JsonValues.DEFAULT_STYLE);
    }

    @Override
    public final void appendTo(StringBuilder sb) throws IOException {
        writeJsonList(this, sb, JsonValues.DEFAULT_STYLE);
    }

    @Override
    public final void describe(StringBuilder sb, TextBuffer textBuffer) throws IOException {
        writeJsonList(this, sb, textBuffer);
    }

    @Override
    public final String toString() {
        return toJsonString(this, JsonValues.DEFAULT_STYLE);
    }
}
