/*
 * Firebase ObjectEncoder singleton whose static block builds the "supportedFormats" descriptor
 * through EncoderRegistry, adding the field names durationMs, errorCode and allowManualInput.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class SupportedFormatsEncoder implements ObjectEncoder {
    public static final SupportedFormatsEncoder INSTANCE = new SupportedFormatsEncoder();

    static {
        // Nested from the inside out: the builder gets "durationMs", then "errorCode", then
        // "allowManualInput", and buildField finishes it.
        EncoderRegistry.buildField(4, EncoderRegistry.addField(3, EncoderRegistry.addField(2, EncoderRegistry.addField(1, FieldDescriptor.builder("supportedFormats"), "durationMs"), "errorCode"), "allowManualInput"));
    }

    @Override
    public final void encode(Object value, Object target) {
        if (value == null) {
            ObjectEncoderContext encoderContext = (ObjectEncoderContext)target;
            throw null;
        }
        throw new ClassCastException();
    }
}
