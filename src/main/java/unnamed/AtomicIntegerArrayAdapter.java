/*
 * Converts an AtomicIntegerArray to and from a JSON array of numbers, reading elements in order
 * and writing each slot from index 0 upward.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class AtomicIntegerArrayAdapter extends JsonTypeAdapter {
    @Override
    public final Object read(JsonTokenReader reader) throws JsonStreamException {
        // Values are buffered in a list because AtomicIntegerArray has a fixed length, which is
        // only known once endArray is reached. An empty JSON array gives a length-0 array.
        ArrayList values = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            try {
                values.add(Integer.valueOf(reader.nextInt()));
            } catch (NumberFormatException e) {
                // A malformed element aborts the whole read with JsonReadException, and no partial
                // array is returned.
                throw new JsonReadException(e, 10);
            }
        }
        reader.endArray();
        int size = values.size();
        AtomicIntegerArray array = new AtomicIntegerArray(size);
        for (int i = 0; i < size; i++) {
            array.set(i, (Integer) values.get(i));
        }
        return array;
    }

    @Override
    public final void write(JsonTokenWriter writer, Object o) throws IOException {
        AtomicIntegerArray array = (AtomicIntegerArray) o;
        writer.beginArray();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            writer.value(array.get(i));
        }
        writer.endArray();
    }
}
