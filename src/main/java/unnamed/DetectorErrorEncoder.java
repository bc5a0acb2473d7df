/*
 * Firebase ObjectEncoder whose static block builds field descriptors named detectorOptions and
 * errorCode through EncoderRegistry when the class loads.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class DetectorErrorEncoder implements ObjectEncoder {
    public static final DetectorErrorEncoder INSTANCE = new DetectorErrorEncoder();

    static {
        EncoderRegistry.buildWithTag(2, EncoderRegistry.tagAndNext(1, FieldDescriptor.builder("detectorOptions"), "errorCode"));
    }

    @Override
    public final void encode(Object value, Object encoderContext) {
        // A null value reaches throw null, which throws NullPointerException, and any other value
        // throws ClassCastException.
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
