/*
 * Firebase ObjectEncoder singleton whose class initializer registers four field descriptor names.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class DetectionRequestEncoder implements ObjectEncoder {

    public static final DetectionRequestEncoder INSTANCE = new DetectionRequestEncoder();

    static {
        // The calls are evaluated innermost first: tag 1 is passed with the errorCode builder,
        // then the names isColdCall, imageInfo and options with tags 2, 3 and 4.
        EncoderRegistry.tagLast(4, EncoderRegistry.tagAndNext(3, EncoderRegistry.tagAndNext(2,
                EncoderRegistry.tagAndNext(1, FieldDescriptor.builder("errorCode"), "isColdCall"), "imageInfo"),
                "options"));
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
