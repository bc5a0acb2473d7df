/*
 * A singleton Firebase ObjectEncoder. Its class initializer passes 1 and an "options" field
 * descriptor builder to EncoderRegistry.register when the class first loads.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class OptionsEncoder implements ObjectEncoder {
    public static final OptionsEncoder INSTANCE;

    static {
        INSTANCE = new OptionsEncoder();
        EncoderRegistry.register(1, FieldDescriptor.builder("options"));
    }

    @Override
    public final void encode(Object value, Object encoderContext) {
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
