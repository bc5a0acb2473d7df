/*
 * Holds a ComponentName together with an IBinder as a pair in public final fields.
 */
package unnamed;

import android.content.ComponentName;
import android.os.IBinder;

public final class ServiceBinding {
   public final ComponentName componentName;
   public final IBinder binder;

   public ServiceBinding(ComponentName componentName, IBinder binder) {
      this.componentName = componentName;
      this.binder = binder;
   }
}
