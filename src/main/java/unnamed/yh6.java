/*
 * Firebase ObjectEncoder singleton whose static block registers an "errorCode" field descriptor
 * through at5.k. encode writes nothing: a null value ends in a NullPointerException from throw
 * null, and any other value ends in a ClassCastException.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class yh6 implements ObjectEncoder {
    public static final yh6 a = new yh6();

    static {
        at5.k(1, FieldDescriptor.builder("errorCode"));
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
