/*
 * One Function3 class that stands for five callbacks: kind picks what invoke does with the single
 * delegate object. Each branch casts delegate and the arguments to the types it needs, so a
 * delegate that does not match the kind fails with ClassCastException at invoke time, not at
 * construction.
 */
package unnamed;

import com.renviro.app.MainActivity;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.internal.OnUndeliveredElementKt;
import kotlinx.coroutines.selects.SelectInstance;
import kotlinx.coroutines.sync.Mutex;

import java.util.Collections;
import java.util.Map;

public final class SwitchedFunction3 implements Function3 {
    public final int kind;
    public final Object delegate;

    public SwitchedFunction3(Object delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Fixes kind 3, so delegate must be the Mutex; owner is not stored, and the unlock below
     * passes null.
     */
    public SwitchedFunction3(Mutex mutex, Object owner) {
        this.kind = 3;
        this.delegate = mutex;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object delegate = this.delegate;

        switch (kind) {
            case 0: {
                BufferedChannel producer = (BufferedChannel) delegate;
                SelectInstance channel = (SelectInstance) p1;
                // Returns the channel's undelivered-element handler bound to the element p3 and
                // the select's context.
                return OnUndeliveredElementKt.bindCancellationFun(producer.onUndeliveredElement, p3, channel.getContext());
            }
            case 1: {
                CallbackDispatcher adapter = (CallbackDispatcher) delegate;
                Throwable it = (Throwable) p1;
                CoroutineContext context = (CoroutineContext) p3;
                // Only the throwable in p1 reaches the dispatcher; p2 and p3 are not used.
                adapter.invoke(it);
                return unit;
            }
            case 2: {
                MainActivity activity = (MainActivity) delegate;
                String origin = (String) p1;
                SitePermission permission = (SitePermission) p2;
                PermissionState decision = (PermissionState) p3;
                Object obj = SitePermissionStore.instance;
                // Each call stores exactly one permission decision for the origin, as an immutable
                // one-entry map.
                Map<SitePermission, PermissionState> map = Collections.singletonMap(permission, decision);
                ((SitePermissionStore) obj).setPermissions(activity, origin, (Map) map);
                return unit;
            }
            case 3: {
                Mutex mutex = (Mutex) delegate;
                Throwable error = (Throwable) p1;
                Unit result = (Unit) p2;
                CoroutineContext context = (CoroutineContext) p3;
                mutex.unlock(null);
                return unit;
            }
            // Kind 4 and any other unmatched value complete the job; the arguments are ignored.
            default: {
                CompletableJob job = (CompletableJob) delegate;
                Throwable error = (Throwable) p1;
                Unit result = (Unit) p2;
                CoroutineContext context = (CoroutineContext) p3;
                job.complete();
                return unit;
            }
        }
    }
}
