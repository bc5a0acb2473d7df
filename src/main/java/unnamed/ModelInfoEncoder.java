/*
 * Firebase ObjectEncoder exposed as the single INSTANCE. Its static initializer chains
 * SharedHelpers.describeNext and describeLast, passing 1, 2 and 3 with modelType, isDownloaded and
 * modelName in that order.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ModelInfoEncoder implements ObjectEncoder {
    public static final ModelInfoEncoder INSTANCE = new ModelInfoEncoder();

    // Builds the field descriptors for modelType, isDownloaded and modelName.
    static {
        SharedHelpers.describeLast(3, SharedHelpers.describeNext(2, SharedHelpers.describeNext(1, FieldDescriptor.builder("modelType"), "isDownloaded"), "modelName"));
    }

    @Override
    public void encode(Object object, Object encoderContext) {
        if (object == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
