/*
 * Firebase ObjectEncoder singleton whose static block assembles an "errorInfo" list field on a
 * "deviceInfos" descriptor through EncoderRegistry.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ErrorInfoEncoder implements ObjectEncoder {
    public static final ErrorInfoEncoder INSTANCE = new ErrorInfoEncoder();

    static {
        // The FieldDescriptor builder for "deviceInfos" goes through addListField with the name
        // "errorInfo" and is finished by buildListField.
        EncoderRegistry.buildListField(2, EncoderRegistry.addListField(1, FieldDescriptor.builder("deviceInfos"), "errorInfo"));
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
