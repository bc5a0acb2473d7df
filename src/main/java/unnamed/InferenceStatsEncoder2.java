/*
 * Singleton ObjectEncoder for a record with the fields logEventKey, eventCount and
 * inferenceDurationStats.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class InferenceStatsEncoder2 implements ObjectEncoder {
   public static final InferenceStatsEncoder2 instance = new InferenceStatsEncoder2();

   static {
      // Runs once when the class loads, chaining the three field names through
      // DescriptorChain.next and finish.
      DescriptorChain.finish(3, DescriptorChain.next(2, DescriptorChain.next(1, FieldDescriptor.builder("logEventKey"), "eventCount"), "inferenceDurationStats"));
   }

   @Override
   public final void encode(Object object, Object context) {
      if (object == null) {
         ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext)context;
         throw null;
      }
      throw new ClassCastException();
   }
}
