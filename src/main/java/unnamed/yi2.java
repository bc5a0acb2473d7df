/*
 * LinkedHashMap that carries a mutability flag X. Every mutator first calls a(), which calls g.l()
 * when X is false. Y is a shared empty instance with X false, and b() produces a mutable copy. put
 * and putAll call getClass on each key and value, so a null raises a NullPointerException before
 * anything is stored. equals and hashCode treat byte[] keys or values by their contents rather
 * than by identity.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class yi2 extends LinkedHashMap {

    public static final yi2 Y;
    /**
     * True for maps built with the no-argument constructor. The map-copying constructor leaves it
     * at the default false, which is why b sets it after copying.
     */
    public boolean X;

    @Override
    public final void clear() {
        a();
        super.clear();
    }

    @Override
    public final Set entrySet() {
        if (isEmpty()) {
            // An empty map returns the immutable shared empty set instead of its own view.
            return Collections.EMPTY_SET;
        }
        return super.entrySet();
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Map)) {
            return false;
        }
        Map map = (Map) other;
        if (this == map) {
            return true;
        }
        if (size() != map.size()) {
            return false;
        }
        Iterator it = entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!map.containsKey(entry.getKey())) {
                return false;
            }
            Object value = entry.getValue();
            Object otherValue = map.get(entry.getKey());
            // byte[] values are compared by content with Arrays.equals; all other values use
            // equals.
            if (value instanceof byte[] && otherValue instanceof byte[]) {
                if (!Arrays.equals((byte[]) value, (byte[]) otherValue)) {
                    return false;
                }
            } else if (!value.equals(otherValue)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        for (Map.Entry entry : (Set<Map.Entry>) entrySet()) {
            Object key = entry.getKey();
            int valueHash = 1;
            int keyHash;
            // A byte[] hash starts at the array length and for each byte multiplies by 31 and adds
            // the byte; a result of 0 becomes 1. For example, {1, 2} gives 2 * 31 + 1 = 63, then
            // 63 * 31 + 2 = 1955.
            if (key instanceof byte[]) {
                byte[] keyBytes = (byte[]) key;
                Charset charset = c42.a;
                int length = keyBytes.length;
                keyHash = length;
                for (int index = 0; index < length; index++) {
                    keyHash = (keyHash * 31) + keyBytes[index];
                }
                if (keyHash == 0) {
                    keyHash = 1;
                }
            } else {
                keyHash = key.hashCode();
            }
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                byte[] valueBytes = (byte[]) value;
                Charset charset = c42.a;
                int length = valueBytes.length;
                int bytesHash = length;
                for (int index = 0; index < length; index++) {
                    bytesHash = (bytesHash * 31) + valueBytes[index];
                }
                if (bytesHash != 0) {
                    valueHash = bytesHash;
                }
            } else {
                valueHash = value.hashCode();
            }
            // Entry hashes are summed, so the result does not depend on iteration order.
            hash += keyHash ^ valueHash;
        }
        return hash;
    }

    @Override
    public final Object put(Object key, Object value) {
        a();
        Charset charset = c42.a;
        key.getClass();
        value.getClass();
        return super.put(key, value);
    }

    @Override
    public final void putAll(Map map) {
        a();
        for (Object key : map.keySet()) {
            Charset charset = c42.a;
            key.getClass();
            map.get(key).getClass();
        }
        super.putAll(map);
    }

    @Override
    public final Object remove(Object key) {
        a();
        return super.remove(key);
    }

    static {
        yi2 empty = new yi2();
        Y = empty;
        empty.X = false;
    }

    public yi2() {
        this.X = true;
    }

    public yi2(Map map) {
        super(map);
    }

    public final void a() {
        if (!this.X) {
            g.l();
        }
    }

    public final yi2 b() {
        // An empty source gives a fresh mutable map. Otherwise the entries are copied and X is set
        // to true, because the copying constructor leaves it false.
        if (isEmpty()) {
            return new yi2();
        }
        yi2 copy = new yi2(this);
        copy.X = true;
        return copy;
    }
}
