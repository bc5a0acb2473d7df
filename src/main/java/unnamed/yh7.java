/*
 * Firebase ObjectEncoder singleton whose static block chains a "language" field descriptor through
 * at5.i and at5.k with "inferenceCommonLogEvent". encode writes nothing: null raises a
 * NullPointerException via throw null, and anything else raises a ClassCastException.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class yh7 implements ObjectEncoder {
    public static final yh7 a = new yh7();

    static {
        at5.k(2, at5.i(1, FieldDescriptor.builder("language"), "inferenceCommonLogEvent"));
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
