/*
 * Singleton Firebase ObjectEncoder whose class initializer runs EncoderChainUtils over the field
 * names detectorOptions, eventType and errorCode with tags 1 to 3.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class DetectorOptionsEncoder implements ObjectEncoder {
    public static final DetectorOptionsEncoder INSTANCE = new DetectorOptionsEncoder();

    @Override
    public final void encode(Object value, Object ctx) {
        if (value == null) {
            ObjectEncoderContext ctx2 = (ObjectEncoderContext) ctx;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // The innermost call runs first, so tag 1 is applied before tag 2, and tagLast receives
        // tag 3 last.
        EncoderChainUtils.tagLast(3,
                EncoderChainUtils.tagAndNext(2,
                        EncoderChainUtils.tagAndNext(1, FieldDescriptor.builder("detectorOptions"), "eventType"),
                        "errorCode"));
    }
}
