/*
 * Firebase ObjectEncoder singleton for a record with errorSpace and errorCode fields, whose
 * descriptors are built in the static block. encode never writes anything: a null value throws
 * NullPointerException through throw null, and any other value throws ClassCastException.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ErrorSpaceEncoder implements ObjectEncoder {
    public static final ErrorSpaceEncoder INSTANCE=new ErrorSpaceEncoder();

    static {
        at5.h(2, at5.e(1, FieldDescriptor.builder("errorSpace"), "errorCode"));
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
