/*
 * Holds one notify request (package name, id and notification) and sends it to a SideChannel over
 * a binder. notifyRemote writes the interface token, package, id, a null tag and the notification
 * into a pooled Parcel and makes one transaction.
 */
package unnamed;

import android.app.Notification;
import android.os.Parcel;
import android.os.RemoteException;

public final class NotifyTask {

   public final String packageName;

   public final int id;

   public final Notification notification;

   public NotifyTask(String packageName, int id, Notification notification) {
      this.packageName = packageName;
      this.id = id;
      this.notification = notification;
   }

   /**
    * The channel must be a SideChannelProxy, or the cast throws ClassCastException.
    */
   public final void notifyRemote(SideChannel channel) throws RemoteException {
      String packageName = this.packageName;
      int id = this.id;
      Notification notification = this.notification;
      SideChannelProxy proxy = (SideChannelProxy)channel;
      Parcel data = Parcel.obtain();
      try {
         data.writeInterfaceToken(SideChannel.DESCRIPTOR);
         data.writeString(packageName);
         data.writeInt(id);
         // The tag is always null, which is why toString prints tag:null.
         data.writeString((String)null);
         data.writeTypedObject(notification, 0);
         // Code 1 with flag 1 (FLAG_ONEWAY) is a one-way call, so no reply parcel is passed; a
         // false result from transact becomes a RemoteException.
         if (!proxy.remote.transact(1, data, (Parcel)null, 1)) {
            throw new RemoteException("Method notify is unimplemented.");
         }
      } finally {
         // Recycling in finally returns the parcel to the pool even when transact or the exception
         // above is thrown.
         data.recycle();
      }
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("NotifyTask[packageName:").append(this.packageName).append("");
      return StringBuilders.finish(this.id, ", tag:null]", builder);
   }
}
