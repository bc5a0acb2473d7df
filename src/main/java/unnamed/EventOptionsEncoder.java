/*
 * Singleton object encoder. Its static initializer passes a FieldDescriptor builder named options,
 * together with the numbers 1 to 3 and the names eventType and errorCode, through the shared
 * describe helpers.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class EventOptionsEncoder implements ObjectEncoder {
    public static final EventOptionsEncoder INSTANCE;

    static {
        INSTANCE = new EventOptionsEncoder();
        SharedHelpers.describeLast(3, SharedHelpers.describeNext(2, SharedHelpers.describeNext(1, FieldDescriptor.builder("options"), "eventType"), "errorCode"));
    }

    @Override
    public void encode(Object value, Object context) {
        if(value == null) {
            ObjectEncoderContext encoderContext = (ObjectEncoderContext)context;
            throw null;
        }
        throw new ClassCastException();
    }
}
