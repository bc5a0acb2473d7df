/*
 * Serializer for Boolean values that reads and writes through the decoder's and encoder's boolean
 * primitives, with one shared instance and a primitive descriptor named kotlin.Boolean. serialize
 * expects a non-null Boolean, which it unboxes.
 */
package unnamed;

public final class BooleanSerializer implements ValueSerializer {
    public static final BooleanSerializer INSTANCE = new BooleanSerializer();
    public static final PrimitiveTypeDescriptor DESCRIPTOR = new PrimitiveTypeDescriptor("kotlin.Boolean", BooleanKind.INSTANCE);

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        return Boolean.valueOf(decoder.decodeBoolean());
    }

    @Override
    public final TypeDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        encoder.encodeBoolean(((Boolean) value).booleanValue());
    }
}
