/*
 * Singleton ObjectEncoder whose static block passes the name "useCases" with the number 1 to
 * EncoderChainUtils.buildWithTag. encode never returns normally: a null value throws
 * NullPointerException via throw null, and any other value throws ClassCastException.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class UseCasesEncoder2 implements ObjectEncoder {
   public static final UseCasesEncoder2 INSTANCE = new UseCasesEncoder2();

   static {
      EncoderChainUtils.buildWithTag(1, FieldDescriptor.builder("useCases"));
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
