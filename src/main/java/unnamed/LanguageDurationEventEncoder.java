/*
 * Firebase ObjectEncoder kept as a single shared instance. Its static initializer chains field
 * descriptors for language, durationMs and errorCode through EncoderRegistry with indices 1 to 3.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class LanguageDurationEventEncoder implements ObjectEncoder {
    /**
     * The one instance; the encoder has no fields, so sharing it holds no state.
     */
    public static final LanguageDurationEventEncoder INSTANCE = new LanguageDurationEventEncoder();

    static {
        EncoderRegistry.lastField(3, EncoderRegistry.nextField(2, EncoderRegistry.nextField(1, FieldDescriptor.builder("language"), "durationMs"), "errorCode"));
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
