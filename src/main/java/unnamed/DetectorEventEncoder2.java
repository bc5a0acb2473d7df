/*
 * Singleton ObjectEncoder. Its static initializer passes tag numbers 1 to 4 and the field names
 * durationMs, detectorOptions, eventType and errorCode through EncoderChainUtils. The encode
 * method never writes any field and always ends by throwing.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class DetectorEventEncoder2 implements ObjectEncoder {
    public static final DetectorEventEncoder2 INSTANCE = new DetectorEventEncoder2();

    static {
        EncoderChainUtils.tagAndBuild(4, EncoderChainUtils.tagAndNext(3, EncoderChainUtils.tagAndNext(2,
                EncoderChainUtils.tagAndNext(1, FieldDescriptor.builder("durationMs"), "detectorOptions"), "eventType"),
                "errorCode"));
    }

    // No value type is supported: null fails with a NullPointerException, anything else with a ClassCastException.
    @Override
    public final void encode(Object obj, Object context) {
        if (obj == null) {
            ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
