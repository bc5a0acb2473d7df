/*
 * A Firebase ObjectEncoder exposed as the INSTANCE singleton. Its static block builds tagged field
 * descriptors through EncoderRegistry using the names inferenceCommonLogEvent, options and
 * imageInfo and the numbers 1 to 3.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class InferenceLogEncoder2 implements ObjectEncoder {
    public static final InferenceLogEncoder2 INSTANCE = new InferenceLogEncoder2();

    static {
        EncoderRegistry.tagged(3, EncoderRegistry.field(2, EncoderRegistry.field(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "options"), "imageInfo"));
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
