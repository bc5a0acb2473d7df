/*
 * Firebase ObjectEncoder kept as a single shared instance. Its static initializer chains field
 * descriptors for errorCode, imageInfo, isColdCall and params through FieldChains with indices 1
 * to 4.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ImageErrorEventEncoder implements ObjectEncoder {
    /**
     * The one instance; the encoder has no fields, so sharing it holds no state.
     */
    public static final ImageErrorEventEncoder INSTANCE = new ImageErrorEventEncoder();

    static {
        FieldChains.lastField(4, FieldChains.nextField(3, FieldChains.nextField(2, FieldChains.nextField(1, FieldDescriptor.builder("errorCode"), "imageInfo"), "isColdCall"), "params"));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // The encoded type no longer exists, so only null arrives here and encoding it fails.
        if (obj == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) obj2;
            throw null;
        }
        // A non-null object is rejected with ClassCastException, so encode never returns normally.
        throw new ClassCastException();
    }
}
