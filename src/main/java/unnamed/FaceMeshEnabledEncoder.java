/*
 * Provides one shared ObjectEncoder instance; its static initializer builds the field descriptors
 * for isFaceMeshEnabled and useCase through EncoderChainUtils, passing the numbers 1 and 2.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class FaceMeshEnabledEncoder implements ObjectEncoder {
    public static final FaceMeshEnabledEncoder INSTANCE;

    static {
        FaceMeshEnabledEncoder encoder = new FaceMeshEnabledEncoder();
        INSTANCE = encoder;
        EncoderChainUtils.buildTagged(2, EncoderChainUtils.chainTagged(1, FieldDescriptor.builder("isFaceMeshEnabled"), "useCase"));
    }

    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object value, Object context) {
        if (value == null) {
            ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
