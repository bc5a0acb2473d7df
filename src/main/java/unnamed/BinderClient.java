/*
 * Binder proxy whose behaviour comes entirely from BinderProxyBase, given the binder, descriptor
 * and transaction code.
 */
package unnamed;

import android.os.IBinder;

public final class BinderClient extends BinderProxyBase implements RemoteInterface {
    public BinderClient(IBinder iBinder, String descriptor, int transactionCode) {
        super(iBinder, descriptor, transactionCode);
    }
}
