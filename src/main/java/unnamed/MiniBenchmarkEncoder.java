/*
 * Singleton ObjectEncoder whose static block passes the names "name", "stages" and
 * "runMiniBenchmark" with the numbers 1, 2 and 3 through EncoderRegistry builder calls. encode
 * never returns normally: a null value throws NullPointerException via throw null, and any other
 * value throws ClassCastException.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class MiniBenchmarkEncoder implements ObjectEncoder {
   public static final MiniBenchmarkEncoder INSTANCE = new MiniBenchmarkEncoder();

   static {
      EncoderRegistry.buildWithTag(3, EncoderRegistry.nextField(2, EncoderRegistry.nextField(1, FieldDescriptor.builder("name"), "stages"), "runMiniBenchmark"));
   }

   @Override
   public final void encode(final Object value, final Object target) {
      if (value == null) {
         ObjectEncoderContext context = (ObjectEncoderContext)target;
         throw null;
      }

      throw new ClassCastException();
   }
}
