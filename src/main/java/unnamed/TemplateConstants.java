/*
 * Sets NONE to 0 and compiles a pattern that matches ${...} placeholders; its lazy group captures
 * the text up to the first closing brace.
 */
package unnamed;

import java.util.regex.Pattern;

public abstract class TemplateConstants {

    public static final int NONE;

    static {
        NONE = 0;
        Pattern.compile("\\$\\{(.*?)\\}");
    }
}
