/*
 * Singleton serializer for Kotlin Int, described as kotlin.Int. Decoding reads an int through
 * decoder.d. Encoding converts any Number to int with intValue and passes it to encoder.h.
 */
package unnamed;

public final class IntSerializer implements d92 {
    public static final IntSerializer INSTANCE = new IntSerializer();
    public static final di3 descriptor = new di3("kotlin.Int", ci3.d);

    @Override
    public final Object deserialize(ms0 decoder) {
        return decoder.d();
    }

    @Override
    public final v04 getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(o71 encoder, Object value) {
        encoder.h(((Number) value).intValue());
    }
}
