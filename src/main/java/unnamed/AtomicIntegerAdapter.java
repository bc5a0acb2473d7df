/*
 * Converts an AtomicInteger to and from a single JSON number: read wraps the reader's next int in
 * a new AtomicInteger, and write emits its current value.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class AtomicIntegerAdapter extends JsonTypeAdapter {
    @Override
    public final Object read(JsonTokenReader reader) {
        try {
            return new AtomicInteger(reader.nextInt());
        } catch (NumberFormatException e) {
            // A token that is not a valid int surfaces as JsonReadException carrying the
            // NumberFormatException.
            throw new JsonReadException(e, 10);
        }
    }

    @Override
    public final void write(JsonTokenWriter writer, Object o) throws IOException {
        writer.value(((AtomicInteger) o).get());
    }
}
