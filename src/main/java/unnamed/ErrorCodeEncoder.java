/*
 * Provides one shared encoder instance. Loading the class registers an errorCode field descriptor
 * under index 1 with EncoderRegistry, so that registration happens before INSTANCE can first be
 * used.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ErrorCodeEncoder implements ObjectEncoder {
    public static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();

    static {
        EncoderRegistry.register(1, FieldDescriptor.builder("errorCode"));
    }

    @Override
    public final void encode(Object object, Object objectEncoderContext) {
        if (object == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
