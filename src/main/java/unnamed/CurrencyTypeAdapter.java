/*
 * Reads a JSON string as a java.util.Currency by its ISO 4217 code, and writes a Currency back as
 * that code.
 */
package unnamed;

import java.io.IOException;
import java.util.Currency;

public class CurrencyTypeAdapter extends JsonTypeAdapter {

    @Override
    public final Object read(JsonTokenReader jsonReader) {
        String value = jsonReader.nextString();
        try {
            return Currency.getInstance(value);
        } catch (IllegalArgumentException e) {
            // Currency.getInstance throws IllegalArgumentException for an unknown code; it is
            // rewrapped here together with the reader's path.
            throw new JsonFormatException("Failed parsing '" + value + "' as Currency; at path " + jsonReader.getPath(), 10, e);
        }
    }

    @Override
    public final void write(JsonTokenWriter jsonWriter, Object obj) throws IOException {
        jsonWriter.value(((Currency)obj).getCurrencyCode());
    }

}
