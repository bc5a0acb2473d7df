package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ApiEncoder implements ObjectEncoder {

    /**
     * A shared instance; the class keeps no state.
     */
    public static final ApiEncoder INSTANCE = new ApiEncoder();

    static {
        // Declares the only field, "api", with number 1.
        EncoderRegistry.tagSingle(1, FieldDescriptor.builder("api"));
    }

    // No value can be encoded: null fails with a NullPointerException, anything else with a ClassCastException.
    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
