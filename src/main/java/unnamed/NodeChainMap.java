/*
 * Ordered chain of map entries between head and tail that can be iterated, compared, hashed and
 * printed. Each iterator starts at head and carries the tail captured when it was created. Every
 * iterator is recorded in a weak map, so the map drops iterators that nothing references any more.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class NodeChainMap implements Iterable {
    public MapNode head;
    public MapNode tail;
    /**
     * The values are a placeholder Boolean.FALSE; only the keys, the live iterators, matter.
     */
    public final WeakHashMap iterators = new WeakHashMap<>();
    public int size = 0;

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof NodeChainMap)) {
            return false;
        }
        NodeChainMap other = (NodeChainMap) o;
        // Different sizes decide the result early. Otherwise entries are compared pairwise in
        // order, so the same contents in another order make the maps unequal.
        if (size != other.size) {
            return false;
        }
        Iterator iterator = iterator();
        Iterator otherIterator = other.iterator();
        NodeIterator it;
        while (true) {
            it = (NodeIterator) iterator;
            if (!it.hasNext()) {
                break;
            }
            NodeIterator otherIt = (NodeIterator) otherIterator;
            if (!otherIt.hasNext()) {
                break;
            }
            Map.Entry entry = (Map.Entry) it.next();
            Object otherValue = otherIt.next();
            if (entry == null && otherValue != null || entry != null && !entry.equals(otherValue)) {
                return false;
            }
        }
        // The maps are equal only if both iterators ran out together; a loop that stopped because
        // one side ended first returns false here.
        return !it.hasNext() && !((NodeIterator) otherIterator).hasNext();
    }

    @Override
    public final int hashCode() {
        Iterator iterator = iterator();
        // The hash is the sum of the entry hashes, which ignores order. Maps holding the same
        // entries in a different order are unequal yet hash alike, which the equals/hashCode
        // contract permits.
        int hash = 0;
        while (true) {
            NodeIterator it = (NodeIterator) iterator;
            if (!it.hasNext()) {
                return hash;
            }
            hash += ((Map.Entry) it.next()).hashCode();
        }
    }

    @Override
    public final Iterator iterator() {
        MapNode headNode = head;
        MapNode tailNode = tail;
        NodeIterator it = new NodeIterator();
        it.expectedEnd = tailNode;
        it.nextNode = headNode;
        // Iterators are tracked weakly so removals can update them.
        iterators.put(it, Boolean.FALSE);
        return it;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("[");
        Iterator iterator = iterator();
        while (true) {
            NodeIterator it = (NodeIterator) iterator;
            if (!it.hasNext()) {
                // An empty chain prints "[]", and two entries print as "[a, b]", since the
                // separator is added only when another entry follows.
                return builder.append("]").toString();
            }
            builder.append(((Map.Entry) it.next()).toString());
            if (it.hasNext()) {
                builder.append(", ");
            }
        }
    }
}
