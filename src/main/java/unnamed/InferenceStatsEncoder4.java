/*
 * Exposes one shared Firebase ObjectEncoder instance. When the class loads, its static block
 * passes the field names logEventKey, eventCount and inferenceDurationStats, with the numbers 1, 2
 * and 3, through the EncoderRegistry describe helpers.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class InferenceStatsEncoder4 implements ObjectEncoder {
    public static final InferenceStatsEncoder4 instance = new InferenceStatsEncoder4();

    static {
        EncoderRegistry.describe(3, EncoderRegistry.describeAndNext(2, EncoderRegistry.describeAndNext(1, FieldDescriptor.builder("logEventKey"), "eventCount"), "inferenceDurationStats"));
    }

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
