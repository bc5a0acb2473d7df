/*
 * Converts between JSON values and Long. Writing sends a null number and a non-null number through
 * separate writer calls. Reading returns null when the reader reports token code 9, and otherwise
 * parses a long.
 */
package unnamed;

import java.io.IOException;

public class LongTypeAdapter extends JsonTypeAdapter {
    @Override
    public final void write(p82 jsonWriter, Object obj) throws IOException {
        Number number = (Number) obj;
        if (number == null) {
            jsonWriter.B();
        } else {
            // longValue truncates fractional numbers, so 2.7 is written as 2.
            jsonWriter.P(number.longValue());
        }
    }

    @Override
    public final Object read(f82 jsonReader) {
        if (jsonReader.m0() == 9) {
            jsonReader.e0();
            return null;
        }
        try {
            return Long.valueOf(jsonReader.Y());
        } catch (NumberFormatException e) {
            // Wraps a parse failure in x72 instead of letting the NumberFormatException escape.
            throw new x72(e, 10);
        }
    }
}
