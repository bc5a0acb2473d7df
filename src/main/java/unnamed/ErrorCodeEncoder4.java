/*
 * Firebase ObjectEncoder singleton for an errorCode field; loading the class builds a field
 * descriptor with tag 1, and encode writes nothing for any input.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ErrorCodeEncoder4 implements ObjectEncoder {
    public static final ErrorCodeEncoder4 INSTANCE = new ErrorCodeEncoder4();

    static {
        EncoderBuilder.withTag(1, FieldDescriptor.builder("errorCode"));
    }

    @Override
    public void encode(Object obj, Object context) {
        // A null object raises NullPointerException; anything else raises ClassCastException, so
        // every call ends in an exception.
        if (obj == null) {
            ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
            throw new NullPointerException();
        }
        throw new ClassCastException();
    }
}
