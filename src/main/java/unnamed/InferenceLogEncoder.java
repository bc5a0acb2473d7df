/*
 * Singleton Firebase ObjectEncoder whose class initializer runs EncoderRegistry over
 * inferenceCommonLogEvent, detectorOptions, imageInfo and detectedFaces with tags 1 to 4.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class InferenceLogEncoder implements ObjectEncoder {
    /**
     * Shared instance; the class has no instance fields, so one object serves all callers.
     */
    public static final InferenceLogEncoder INSTANCE = new InferenceLogEncoder();

    @Override
    public final void encode(Object value, Object ctx) {
        if (value == null) {
            ObjectEncoderContext ctx2 = (ObjectEncoderContext) ctx;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // The calls nest inside out: tag 1 pairs the inferenceCommonLogEvent builder with
        // detectorOptions, tags 2 and 3 then add imageInfo and detectedFaces, and tagLast takes
        // tag 4.
        EncoderRegistry.tagLast(4,
                EncoderRegistry.tagAndNext(3,
                        EncoderRegistry.tagAndNext(2,
                                EncoderRegistry.tagAndNext(1, FieldDescriptor.builder("inferenceCommonLogEvent"),
                                        "detectorOptions"),
                                "imageInfo"),
                        "detectedFaces"));
    }
}
