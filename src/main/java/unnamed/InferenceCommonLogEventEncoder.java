/*
 * Firebase ObjectEncoder singleton whose static block builds the "inferenceCommonLogEvent"
 * descriptor through EncoderRegistry, with the nested field names imageInfo, errorCode and params.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class InferenceCommonLogEventEncoder implements ObjectEncoder {

    public static final InferenceCommonLogEventEncoder INSTANCE = new InferenceCommonLogEventEncoder();

    static {
        // The calls run from the innermost outward: the builder gets "imageInfo", then
        // "errorCode", then "params", and buildEventField runs last.
        EncoderRegistry.buildEventField(4, EncoderRegistry.addEventField(3, EncoderRegistry.addEventField(2, EncoderRegistry.addEventField(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "imageInfo"), "errorCode"), "params"));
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
