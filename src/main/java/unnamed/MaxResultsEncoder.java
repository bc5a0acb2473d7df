/*
 * Firebase ObjectEncoder singleton whose class setup hands the field names maxResults and
 * modelType to EncoderBuilder.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class MaxResultsEncoder implements ObjectEncoder {
  public static final MaxResultsEncoder INSTANCE = new MaxResultsEncoder();

  static {
    // Runs once when the class loads, building a maxResults descriptor through withTag with 1 and
    // modelType, then passing it to complete with 2.
    EncoderBuilder.complete(2, EncoderBuilder.withTag(1, FieldDescriptor.builder("maxResults"), "modelType"));
  }

  // 任何输入都会抛出异常：null 时抛 NullPointerException，否则抛 ClassCastException
  @Override
  public final void encode(Object value, Object context) {
    if (value == null) {
      ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
      throw null;
    }
    throw new ClassCastException();
  }
}
