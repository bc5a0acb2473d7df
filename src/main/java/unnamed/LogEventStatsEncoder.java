/*
 * Singleton Firebase ObjectEncoder for log event statistics. Its static initializer passes the
 * field names logEventKey, eventCount and inferenceDurationStats, together with the numbers 1 to
 * 3, through EncoderRegistry.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class LogEventStatsEncoder implements ObjectEncoder {
    public static final LogEventStatsEncoder INSTANCE = new LogEventStatsEncoder();

    static {
        EncoderRegistry.last(3, EncoderRegistry.chain(2, EncoderRegistry.chain(1, FieldDescriptor.builder("logEventKey"), "eventCount"), "inferenceDurationStats"));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
