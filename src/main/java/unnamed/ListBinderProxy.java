/*
 * Binder proxy that sends a typed list across IPC by writing it into the parcel from obtainParcel
 * and passing that parcel to transact.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public final class ListBinderProxy extends ProtoBinderBase implements TypedListWriter {
	@Override
	public final void writeList(List list) throws RemoteException {
		final Parcel obtainParcel = obtainParcel();
		obtainParcel.writeTypedList(list);
		transact(obtainParcel);
	}

	public ListBinderProxy(final IBinder binder, final String s, final int n) {
		super(binder, s, n);
	}
}
