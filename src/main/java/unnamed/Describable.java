/*
 * Lets an implementer append its description to a StringBuilder using a TextBuffer; the write may
 * throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface Describable extends TextAppender {
    public abstract void describe(StringBuilder sb, TextBuffer client) throws IOException;
}
