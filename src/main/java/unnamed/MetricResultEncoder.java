/*
 * A singleton Firebase ObjectEncoder. Its class initializer passes a "metric" field descriptor
 * builder and the name "result" through EncoderChainUtils helpers when the class first loads.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class MetricResultEncoder implements ObjectEncoder {
    public static final MetricResultEncoder INSTANCE;

    static {
        INSTANCE = new MetricResultEncoder();
        EncoderChainUtils.apply(2, EncoderChainUtils.named(1, FieldDescriptor.builder("metric"), "result"));
    }

    @Override
    public final void encode(Object value, Object encoderContext) {
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
