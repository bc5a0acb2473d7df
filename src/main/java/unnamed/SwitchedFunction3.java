package unnamed;

import com.renviro.app.MainActivity;

import java.util.Collections;
import java.util.Map;

public final class SwitchedFunction3 implements TernaryFunction {
    public final int kind;
    public final Object delegate;

    public SwitchedFunction3(Object delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    public SwitchedFunction3(OwnedMutex mutex, MutexOwner owner) {
        this.kind = 3;
        this.delegate = mutex;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        int kind = this.kind;
        UnitResult unit = UnitResult.INSTANCE;
        Object delegate = this.delegate;

        switch (kind) {
            case 0: {
                SuspendProducer producer = (SuspendProducer) delegate;
                ProducerChannel channel = (ProducerChannel) p1;
                return new ProducerCall(p3, producer, channel);
            }
            case 1: {
                CallbackDispatcher adapter = (CallbackDispatcher) delegate;
                Throwable it = (Throwable) p1;
                ContextValue context = (ContextValue) p3;
                adapter.invoke(it);
                return unit;
            }
            case 2: {
                MainActivity activity = (MainActivity) delegate;
                String origin = (String) p1;
                SitePermission permission = (SitePermission) p2;
                PermissionDecision decision = (PermissionDecision) p3;
                Object obj = SitePermissionStore.instance;
                Map<SitePermission, PermissionDecision> map = Collections.singletonMap(permission, decision);
                ((SitePermissionStore) obj).setPermissions(activity, origin, (Map) map);
                return unit;
            }
            case 3: {
                OwnedMutex mutex = (OwnedMutex) delegate;
                Throwable error = (Throwable) p1;
                UnitResult result = (UnitResult) p2;
                ContextValue context = (ContextValue) p3;
                OwnedMutex.OWNER.set(mutex, null);
                mutex.unlock(null);
                return unit;
            }
            default: {
                CompletionHandle job = (CompletionHandle) delegate;
                Throwable error = (Throwable) p1;
                UnitResult result = (UnitResult) p2;
                ContextValue context = (ContextValue) p3;
                job.complete();
                return unit;
            }
        }
    }
}
