/*
 * Provides a shared ObjectEncoder, INSTANCE; when the class is first initialized, its static block
 * uses EncoderChainUtils to chain field descriptors named errorCode, imageInfo and isColdCall and
 * registers the result.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ImageEventEncoder implements ObjectEncoder {
    public static final ImageEventEncoder INSTANCE = new ImageEventEncoder();

    static {
        EncoderChainUtils.register(3, EncoderChainUtils.addField(2, EncoderChainUtils.addField(1, FieldDescriptor.builder("errorCode"), "imageInfo"), "isColdCall"));
    }

    @Override
    public final void encode(Object obj, Object context) {
        if (obj == null) {
            ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
