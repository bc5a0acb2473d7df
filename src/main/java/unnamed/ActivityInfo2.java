/*
 * Captures an Activity as a parcelable value: its identity hash, its class's canonical name and
 * its launching Intent, written to a Parcel as three numbered fields. Equality compares all three,
 * while the hash uses only the identity hash.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class ActivityInfo2 extends BaseParcelable {
   public static final Parcelable.Creator<ActivityInfo2> CREATOR = new IndexedCreator(28);
   public final int activityHash;
   public final String className;
   public final Intent intent;

   public ActivityInfo2(int activityHash, String className, Intent intent) {
      this.activityHash = activityHash;
      this.className = className;
      this.intent = intent;
   }

   /**
    * getCanonicalName returns null for classes without one, such as anonymous classes, so
    * className may be null; equals copes with that through Objects.equals.
    */
   public static ActivityInfo2 fromActivity(Activity activity) {
      return new ActivityInfo2(activity.hashCode(), activity.getClass().getCanonicalName(), activity.getIntent());
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ActivityInfo2)) {
         return false;
      } else {
         ActivityInfo2 info = (ActivityInfo2)other;
         if (this.activityHash == info.activityHash && Objects.equals(this.className, info.className)) {
            if (Objects.equals(this.intent, info.intent)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Using only activityHash keeps hashCode consistent with equals, since equal objects always
    * share it.
    */
   @Override
   public final int hashCode() {
      return this.activityHash;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // begin returns a start position that end needs to close the block; field 1 gets an explicit
      // header before its raw int, while fields 2 and 3 go through the helpers.
      int start = ParcelWriter.begin(parcel, 20293);
      ParcelWriter.header(parcel, 1, 4);
      parcel.writeInt(this.activityHash);
      ParcelWriter.putString(parcel, 2, this.className);
      ParcelWriter.putParcelable(parcel, 3, this.intent, flags);
      ParcelWriter.end(parcel, start);
   }
}
