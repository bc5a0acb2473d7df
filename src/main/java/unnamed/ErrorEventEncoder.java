/*
 * Singleton Firebase ObjectEncoder. When the class loads, its static block passes a
 * FieldDescriptor builder for "options" through EncoderChainUtils together with the values 1,
 * "errorCode" and 2.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ErrorEventEncoder implements ObjectEncoder {
    public static final ErrorEventEncoder instance = new ErrorEventEncoder();

    static {
        EncoderChainUtils.withTag(2, EncoderChainUtils.withKey(1, FieldDescriptor.builder("options"), "errorCode"));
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
