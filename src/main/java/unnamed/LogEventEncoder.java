/*
 * Declares an ObjectEncoder with one shared instance. Its static block passes tags 1, 2 and 3 and
 * the field names logEventKey, eventCount and inferenceDurationStats through nested
 * EncoderRegistry calls, innermost first.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class LogEventEncoder implements ObjectEncoder {
  public static final LogEventEncoder INSTANCE = new LogEventEncoder();

  static {
    EncoderRegistry.tagAndBuild(
        3,
        EncoderRegistry.tagAndNext(
            2,
            EncoderRegistry.tagAndNext(
                1, FieldDescriptor.builder("logEventKey"), "eventCount"),
            "inferenceDurationStats"));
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
