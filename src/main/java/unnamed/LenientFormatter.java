/*
 * Fills "%s" placeholders in a template with arguments and never fails because of a bad argument.
 * A first pass replaces each argument in the array with its string form. A second pass substitutes
 * the placeholders in order and lists any leftover arguments in brackets.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LenientFormatter {
    public static String lenientFormat(String template, Object... args) {
        int argIndex = 0;
        int i = 0;
        int length;
        while (true) {
            length = args.length;
            if (i >= length) {
                break;
            }
            // A null argument becomes "null". A toString that throws is logged as a warning and
            // replaced by "<ClassName@hexhash threw ExceptionClass>".
            Object arg = args[i];
            String text;
            if (arg == null) {
                text = "null";
            } else {
                try {
                    text = arg.toString();
                } catch (Exception e) {
                    String objectToString = arg.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(objectToString), e);
                    text = ConcatHelper.builderOf("<", objectToString, " threw ").append(e.getClass().getName()).append(">").toString();
                }
            }
            // Writes into the varargs array itself, so an array the caller passed directly ends up
            // holding strings.
            args[i] = text;
            i++;
        }
        // Sizes the buffer for the template plus an estimated 16 characters per argument.
        StringBuilder builder = new StringBuilder(template.length() + (length * 16));
        int templateStart = 0;
        int argCount;
        while (true) {
            argCount = args.length;
            if (argIndex >= argCount) {
                break;
            }
            // Placeholders beyond the argument count stay literal. Example: ("%s and %s", "x")
            // gives "x and %s".
            int placeholder = template.indexOf("%s", templateStart);
            if (placeholder == -1) {
                break;
            }
            builder.append((CharSequence) template, templateStart, placeholder);
            builder.append(args[argIndex]);
            argIndex++;
            templateStart = placeholder + 2;
        }
        builder.append((CharSequence) template, templateStart, template.length());
        // Arguments without a matching placeholder are listed in square brackets
        if (argIndex < argCount) {
            builder.append(" [");
            builder.append(args[argIndex]);
            int next = argIndex + 1;
            while (next < args.length) {
                builder.append(", ");
                builder.append(args[next]);
                next++;
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
