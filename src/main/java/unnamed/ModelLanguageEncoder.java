/*
 * Singleton Firebase ObjectEncoder. When the class loads, it registers a FieldDescriptor builder
 * for "modelLanguage" with EncoderRegistry under the number 1.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ModelLanguageEncoder implements ObjectEncoder {
    public static final ModelLanguageEncoder instance = new ModelLanguageEncoder();

    static {
        EncoderRegistry.register(1, FieldDescriptor.builder("modelLanguage"));
    }

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
