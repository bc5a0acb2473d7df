/*
 * Pairs a SharedPreferences instance with a set of keys, holding both in public final fields.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Set;

public final class PrefsSnapshot {
   public final Set keys;
   public final SharedPreferences prefs;

   public PrefsSnapshot(SharedPreferences prefs, Set keys) {
      this.prefs = prefs;
      this.keys = keys;
   }
}
