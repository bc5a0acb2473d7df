/*
 * Firebase ObjectEncoder singleton whose class initializer registers two proto-tagged field
 * descriptors.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class DetectorOptionsEncoder2 implements ObjectEncoder {

    public static final DetectorOptionsEncoder2 INSTANCE = new DetectorOptionsEncoder2();

    static {
        // Evaluated innermost first, tag 1 goes with the detectorOptions builder and tag 2 with
        // the name errorCode, using the protoTag helpers.
        EncoderRegistry.protoTagLast(2, EncoderRegistry.protoTagAndNext(1, FieldDescriptor.builder("detectorOptions"), "errorCode"));
    }

    // No value can be encoded: null fails with a NullPointerException, anything else with a ClassCastException.
    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
