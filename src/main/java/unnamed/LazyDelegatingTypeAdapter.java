/*
 * JSON type adapter that either skips its value in one direction or hands the work to a delegate
 * fetched from the JsonMapper on first use. The nullRead and nullWrite flags are independent, so
 * reading can be skipped while writing still delegates, and the reverse.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public final class LazyDelegatingTypeAdapter extends JsonTypeAdapter {
    public volatile JsonTypeAdapter delegate;
    public final ExclusionFactory type;
    public final boolean nullRead;
    public final boolean nullWrite;
    public final JsonMapper factory;
    public final TypeDescriptor typeToken;

    public LazyDelegatingTypeAdapter(ExclusionFactory type, boolean z, boolean z2, JsonMapper jsonMapper, TypeDescriptor typeToken) {
        this.type = type;
        this.nullRead = z;
        this.nullWrite = z2;
        this.factory = jsonMapper;
        this.typeToken = typeToken;
    }

    @Override
    public final Object read(JsonStreamReader jsonReader) throws MalformedURLException, UnknownHostException, JsonFormatException {
        // With nullRead set, the JSON value is consumed without being parsed, which leaves the
        // reader past it, and the result is null.
        if (this.nullRead) {
            jsonReader.skipValue();
            return null;
        }
        JsonTypeAdapter jsonTypeAdapter = this.delegate;
        // The delegate is resolved from the factory at most once per visible null and is stored in
        // the volatile field, so later reads and writes on any thread reuse it.
        if (jsonTypeAdapter == null) {
            jsonTypeAdapter = this.factory.delegateAdapter(this.type, this.typeToken);
            this.delegate = jsonTypeAdapter;
        }
        return jsonTypeAdapter.read(jsonReader);
    }

    @Override
    public final void write(JsonStreamWriter jsonWriter, Object obj) throws IOException {
        if (this.nullWrite) {
            jsonWriter.nullValue();
            return;
        }
        JsonTypeAdapter jsonTypeAdapter = this.delegate;
        if (jsonTypeAdapter == null) {
            jsonTypeAdapter = this.factory.delegateAdapter(this.type, this.typeToken);
            this.delegate = jsonTypeAdapter;
        }
        jsonTypeAdapter.write(jsonWriter, obj);
    }
}
