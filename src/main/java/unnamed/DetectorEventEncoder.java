/*
 * Singleton Firebase ObjectEncoder for detector event records. Its static initializer passes the
 * field names errorCode, isColdCall, imageInfo and detectorOptions, together with the numbers 1 to
 * 4, through EncoderChainUtils.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class DetectorEventEncoder implements ObjectEncoder {
    public static final DetectorEventEncoder INSTANCE = new DetectorEventEncoder();

    static {
        EncoderChainUtils.last(4, EncoderChainUtils.chain(3, EncoderChainUtils.chain(2, EncoderChainUtils.chain(1, FieldDescriptor.builder("errorCode"), "isColdCall"), "imageInfo"), "detectorOptions"));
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
