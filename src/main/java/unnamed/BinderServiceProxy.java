/*
 * Client side of a Binder interface. Each method marshals two callback binders, a name and a
 * version into a Parcel, sends it with a transaction code, and turns the binder in the reply into
 * an ObjectWrapperInterface. The two methods differ only in that code, 2 or 3.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BinderServiceProxy extends BaseBinderProxy {
    public final ObjectWrapperInterface createFirstService(ObjectWrapperStub firstCallback, String name, int version, ObjectWrapperStub secondCallback) throws RemoteException {
        // Fields are written in the order callback, name, version, callback, and the receiving
        // side must read them in that same order.
        Parcel data = obtainData();
        ParcelHelper.writeStrongInterface(data, firstCallback);
        data.writeString(name);
        data.writeInt(version);
        ParcelHelper.writeStrongInterface(data, secondCallback);
        Parcel reply = transact(data, 2);
        // The reply is recycled only after the binder has been read from it.
        ObjectWrapperInterface service = ObjectWrapperStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return service;
    }

    public final ObjectWrapperInterface createSecondService(ObjectWrapperStub firstCallback, String name, int version,
                                         ObjectWrapperStub secondCallback) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeStrongInterface(data, firstCallback);
        data.writeString(name);
        data.writeInt(version);
        ParcelHelper.writeStrongInterface(data, secondCallback);
        Parcel reply = transact(data, 3);
        ObjectWrapperInterface service = ObjectWrapperStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return service;
    }

    public BinderServiceProxy(IBinder binder, String name, int version) {
        super(binder, name, version);
    }
}
