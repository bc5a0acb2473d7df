/*
 * Thin wrappers over broadcast APIs: one turns on identity sharing in a BroadcastOptions and
 * returns it, the other sends an intent with no receiver permission and the given options bundle.
 */
package unnamed;

import android.app.BroadcastOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class BroadcastCompat {

   public static BroadcastOptions withShareIdentity(BroadcastOptions options) {
      return options.setShareIdentityEnabled(true);
   }

   public static void sendBroadcastCompat(final Context context, final Intent intent, final Bundle options) {
      context.sendBroadcast(intent, (String)null, options);
   }
}
