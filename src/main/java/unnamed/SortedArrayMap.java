/*
 * Map over comparable keys that keeps up to 16 entries in a sorted list searched by binary search
 * and puts larger keys into an overflow map, which becomes a TreeMap on first use. The write
 * methods keep every list key below every overflow key: putInternal evicts the list's last entry
 * when the list is full, and removeArrayEntry refills the list with the smallest overflow entry.
 * Every write calls checkMutable first, and empty() supplies shared empty collections that the
 * first writes replace.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SortedArrayMap extends AbstractMap {
    public static final int INITIAL_COUNT;

    /**
     * Sorted by key and capped at 16 entries; the write methods here keep it full whenever
     * overflow is non-empty.
     */
    public List entries;
    /**
     * Holds keys larger than every list key; ensureSortedMap replaces it with a TreeMap while it
     * is still empty.
     */
    public Map overflow;

    public boolean immutable;

    public volatile EntrySetView entrySetView;
    /**
     * Descending view of the TreeMap overflow, reset whenever ensureSortedMap installs a new one.
     */
    public Map descendingView;

    static {
        INITIAL_COUNT = 0;
    }

    /**
     * Returns the list index of the key, or -(insertion point + 1) when it is absent. The last
     * entry is compared first so that ascending inserts skip the loop: with keys [2, 5, 9],
     * searching 12 returns -4 (insert at 3) at once, while searching 6 narrows to low=2 and
     * returns -3.
     */
    public final int binarySearch(Comparable comparable) {
        int mid;
        int size = this.entries.size() - 1;
        if (size >= 0) {
            int lastCompare = comparable.compareTo(((ArrayMapEntry) this.entries.get(size)).key);
            if (lastCompare > 0) {
                return -(size + 2);
            }
            if (lastCompare == 0) {
                return size;
            }
        }
        int low = 0;
        while (low <= size) {
            mid = (low + size) / 2;
            int midCompare = comparable.compareTo(((ArrayMapEntry) this.entries.get(mid)).key);
            if (midCompare < 0) {
                size = mid - 1;
            } else if (midCompare > 0) {
                low = mid + 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    public final void checkMutable() {
        if (this.immutable) {
            Logger3.unsupportedOperation();
        }
    }

    public final Map.Entry getEntry(int index) {
        return (Map.Entry) this.entries.get(index);
    }

    public SortedArrayMap() {
    }

    @Override
    public final void clear() {
        checkMutable();
        if (!this.entries.isEmpty()) {
            this.entries.clear();
        }
        if (!this.overflow.isEmpty()) {
            this.overflow.clear();
        }
    }

    @Override
    public final boolean containsKey(Object obj) {
        Comparable comparable = (Comparable) obj;
        return binarySearch(comparable) >= 0 || this.overflow.containsKey(comparable);
    }

    public final Set getEntrySetOrEmpty() {
        return this.overflow.isEmpty() ? Collections.EMPTY_SET : this.overflow.entrySet();
    }

    public final SortedMap ensureSortedMap() {
        checkMutable();
        // The swap happens only while overflow is empty, so no entries are lost; once a TreeMap is
        // installed, later calls return it unchanged.
        if (this.overflow.isEmpty() && !(this.overflow instanceof TreeMap)) {
            TreeMap treeMap = new TreeMap();
            this.overflow = treeMap;
            this.descendingView = treeMap.descendingMap();
        }
        return (SortedMap) this.overflow;
    }

    @Override
    public final Set entrySet() {
        if (this.entrySetView == null) {
            this.entrySetView = new EntrySetView(this, 2);
        }
        return this.entrySetView;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean overflowEqual;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SortedArrayMap)) {
            return super.equals(obj);
        }
        SortedArrayMap sortedArrayMap = (SortedArrayMap) obj;
        int size = size();
        if (size != sortedArrayMap.size()) {
            return false;
        }
        // Equal list sizes allow a position-by-position comparison, because both lists are sorted;
        // otherwise entry sets are compared.
        int arraySize = this.entries.size();
        if (arraySize != sortedArrayMap.entries.size()) {
            return ((AbstractSet) entrySet()).equals(sortedArrayMap.entrySet());
        }
        for (int index = 0; index < arraySize; index++) {
            if (!getEntry(index).equals(sortedArrayMap.getEntry(index))) {
                return false;
            }
        }
        if (arraySize != size) {
            overflowEqual = this.overflow.equals(sortedArrayMap.overflow);
        } else {
            overflowEqual = true;
        }
        return overflowEqual;
    }

    public final Object putInternal(Comparable comparable, Object obj) {
        checkMutable();
        int binarySearch = binarySearch(comparable);
        if (binarySearch >= 0) {
            return ((ArrayMapEntry) this.entries.get(binarySearch)).setValue(obj);
        }
        checkMutable();
        // Replaces the immutable empty list from empty() with a growable list sized for the
        // 16-entry cap.
        if (this.entries.isEmpty() && !(this.entries instanceof ArrayList)) {
            this.entries = new ArrayList(16);
        }
        int insertIndex = -(binarySearch + 1);
        // An insertion point of 16 means the list is full and the key exceeds all of its keys, so
        // the key goes to overflow.
        if (insertIndex >= 16) {
            return ensureSortedMap().put(comparable, obj);
        }
        // A full list moves its largest entry to overflow to make room. For example, inserting key
        // 3 into a full list ending in key 40 sends 40 to overflow.
        if (this.entries.size() == 16) {
            ArrayMapEntry lastEntry = (ArrayMapEntry) this.entries.remove(15);
            ensureSortedMap().put(lastEntry.key, lastEntry.value);
        }
        this.entries.add(insertIndex, new ArrayMapEntry(this, comparable, obj));
        return null;
    }

    @Override
    public final Object get(Object obj) {
        Comparable comparable = (Comparable) obj;
        int binarySearch = binarySearch(comparable);
        if (binarySearch >= 0) {
            return ((ArrayMapEntry) this.entries.get(binarySearch)).value;
        }
        return this.overflow.get(comparable);
    }

    public final Object removeArrayEntry(int index) {
        checkMutable();
        Object obj = ((ArrayMapEntry) this.entries.remove(index)).value;
        // Fills the freed slot with the TreeMap's first, smallest entry, appended at the end
        // because it exceeds every remaining list key.
        if (!this.overflow.isEmpty()) {
            Iterator it = ensureSortedMap().entrySet().iterator();
            List list = this.entries;
            Map.Entry cloneobj = (Map.Entry) it.next();
            list.add(new ArrayMapEntry(this, (Comparable) cloneobj.getKey(), cloneobj.getValue()));
            it.remove();
        }
        return obj;
    }

    /**
     * Sums the hashes of the list entries and adds the overflow map's hash only when overflow
     * holds entries.
     */
    @Override
    public final int hashCode() {
        int hash = 0;
        int overflowHash = 0;
        for (int index = 0; index < this.entries.size(); index++) {
            hash += ((ArrayMapEntry) this.entries.get(index)).hashCode();
        }
        if (this.overflow.size() > 0) {
            overflowHash = this.overflow.hashCode();
        }
        return hash + overflowHash;
    }

    @Override
    public final Object put(Object obj, Object obj2) {
        return putInternal((Comparable) obj, obj2);
    }

    @Override
    public final Object remove(Object obj) {
        checkMutable();
        Comparable comparable = (Comparable) obj;
        int binarySearch = binarySearch(comparable);
        if (binarySearch >= 0) {
            return removeArrayEntry(binarySearch);
        }
        if (this.overflow.isEmpty()) {
            return null;
        }
        return this.overflow.remove(comparable);
    }

    @Override
    public final int size() {
        return this.overflow.size() + this.entries.size();
    }

    /**
     * Returns an instance backed by shared empty collections; the first put or ensureSortedMap
     * call swaps in an ArrayList or a TreeMap.
     */
    public static SortedArrayMap empty() {
        SortedArrayMap sortedArrayMap = new SortedArrayMap();
        sortedArrayMap.entries = Collections.EMPTY_LIST;
        SortedArrayMap lockEntry_mutable = sortedArrayMap;
        lockEntry_mutable.overflow = Collections.EMPTY_MAP;
        sortedArrayMap.descendingView = Collections.EMPTY_MAP;
        return lockEntry_mutable;
    }
}
