/*
 * Sends a release transaction to a media controller binder. Null handles are ignored, and a
 * RemoteException is caught and dropped, so a dead peer does not surface to the caller.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class MediaControllerIpc {
	public static void releaseController(final ControllerHandle binder) {
		if (binder != null) {
			try {
				final ControllerStub controllerStub = (ControllerStub)binder;
				final int n = 3006;
				final int n2 = 0;
				final int n3 = 1;
				final Parcel obtain = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
					obtain.writeInt(n2);
					// Flag 1 is FLAG_ONEWAY, so no reply parcel is passed and the call does not
					// wait. The finally block recycles the parcel even if transact throws.
					controllerStub.binder.transact(n, obtain, null, n3);
				}
				finally {
					obtain.recycle();
				}
				return;
			}
			catch (RemoteException ex) {}
		}
	}
}
