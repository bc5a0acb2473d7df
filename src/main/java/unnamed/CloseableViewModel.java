/*
 * Keeps named AutoCloseable resources for a view model in a lock-guarded LinkedHashMap inside v63.
 * A resource is handed to v63.c when it is replaced under its key or when the model is cleared.
 * The flag a marks the set as cleared, and after that any new resource is handed to v63.c at once
 * instead of being stored.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public abstract class CloseableViewModel {
    public final v63 closeables = new v63();

    public final void addCloseable(String key, AutoCloseable closeable) {
        v63 closeableSet = this.closeables;
        // Once cleared, the resource is not stored; it goes straight to v63.c.
        if (closeableSet.a) {
            v63.c(closeable);
            return;
        }
        AutoCloseable autoCloseable = null;
        synchronized ((ow3) closeableSet.b) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) closeableSet.c;
            // put returns the resource previously stored under the same key, or null when the key
            // is new. That old value is handed to v63.c after the lock is released.
            autoCloseable = (AutoCloseable) linkedHashMap.put(key, closeable);
        }
        v63.c(autoCloseable);
    }

    public final void clear2() {
        v63 closeableSet = this.closeables;
        // The flag makes the releases happen once. A second call skips them but still runs
        // onCleared.
        if (!closeableSet.a) {
            closeableSet.a = true;
            synchronized ((ow3) closeableSet.b) {
                for (AutoCloseable obj : (Collection<AutoCloseable>) ((LinkedHashMap) closeableSet.c).values()) {
                    v63.c(obj);
                }
                // Unkeyed resources in set d are released as well, and the set is emptied. The
                // keyed map keeps its entries, so getCloseable can still return them.
                Iterator it = ((LinkedHashSet) closeableSet.d).iterator();
                while (it.hasNext()) {
                    v63.c((AutoCloseable) it.next());
                }
                ((LinkedHashSet) closeableSet.d).clear();
            }
        }
        onCleared();
    }

    public final AutoCloseable getCloseable(String key) {
        v63 closeableSet = this.closeables;
        synchronized ((ow3) closeableSet.b) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) closeableSet.c;
            return (AutoCloseable) linkedHashMap.get(key);
        }
    }

    public void onCleared() {
    }
}
