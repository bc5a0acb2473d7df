/*
 * Firebase ObjectEncoder singleton for a record with errorCode and options fields, whose
 * descriptors are built in the static block. encode never writes anything: a null value throws
 * NullPointerException through throw null, and any other value throws ClassCastException.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ErrorCodeOptionsEncoder implements ObjectEncoder {
    public static final ErrorCodeOptionsEncoder INSTANCE=new ErrorCodeOptionsEncoder();

    static {
        j84.u(2, j84.k(1, FieldDescriptor.builder("errorCode"), "options"));
    }

    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object value, Object encoderContext) {
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
