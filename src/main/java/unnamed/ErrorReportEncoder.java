package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * Declares the four fields of an error report for the Firebase encoders. encode itself never
 * writes any of them.
 */
public final class ErrorReportEncoder implements ObjectEncoder {

  /**
   * Shared instance; the class holds no state.
   */
  public static final ErrorReportEncoder instance = new ErrorReportEncoder();

  static {
    // Field descriptors with tags 1 to 4, in declaration order.
    EncoderRegistry.lastField(4, EncoderRegistry.nextField(3, EncoderRegistry.nextField(2,
        EncoderRegistry.nextField(1, FieldDescriptor.builder("errorCode"), "imageInfo"), "isColdCall"), "params"));
  }

  // Encoding is not supported: null input fails with a NullPointerException, anything else with a ClassCastException.
  @Override
  public final void encode(Object data, Object ctx) {
    if (data == null) {
      ObjectEncoderContext context = (ObjectEncoderContext) ctx;
      throw null;
    }
    throw new ClassCastException();
  }
}
