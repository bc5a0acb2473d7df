/*
 * Entry set for a FixedMap. size reports the elementCount given at construction, and iteration and
 * array copying go through asList, a SetAsList built over this set. Membership is answered by
 * looking the entry's key up in the map.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class rg5 extends FixedSet {
    public final transient Object[] entries;
    public final transient int elementCount;
    public final transient FixedMap map;

    public rg5(FixedMap map, Object[] entries, int elementCount) {
        super(3);
        this.map = map;
        this.entries = entries;
        this.elementCount = elementCount;
    }

    @Override
    public final FixedList createAsList() {
        return new SetAsList(this);
    }

    @Override
    public final boolean contains(Object obj) {
        // An object is contained only if it is a Map.Entry whose value is non-null and equals
        // map.get of its key. Example: (k, v) matches when the map maps k to v; an entry with a
        // null value never matches.
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (value != null && value.equals(this.map.get(key))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Iterator iterator() {
        return asList().listIterator(0);
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        return asList().copyIntoArray(objArr);
    }

    @Override
    public final FixedIterator fixedIterator() {
        return asList().listIterator(0);
    }

    @Override
    public final int size() {
        return this.elementCount;
    }
}
