/*
 * Single-method contract for writing into a given StringBuilder, possibly throwing IOException.
 */
package unnamed;

import java.io.IOException;

public interface TextAppender {
    void appendTo(StringBuilder builder) throws IOException;
}
