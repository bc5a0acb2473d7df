package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * Declares the three fields of an inference stats record for the Firebase encoders. encode itself
 * never writes any of them.
 */
public final class InferenceStatsEncoder implements ObjectEncoder {

  /**
   * Shared instance; the class holds no state.
   */
  public static final InferenceStatsEncoder instance = new InferenceStatsEncoder();

  static {
    // Field descriptors with tags 1 to 3, in declaration order.
    EncoderRegistry.lastField(3, EncoderRegistry.nextField(2,
        EncoderRegistry.nextField(1, FieldDescriptor.builder("logEventKey"), "eventCount"), "inferenceDurationStats"));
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
