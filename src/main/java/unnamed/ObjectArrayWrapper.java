/*
 * Wraps a copy of an object array as an Iterable with value equality. equals and hashCode compare
 * contents deeply, so nested arrays count by their contents, and toString, iterator and
 * spliterator all read the same stored array.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;

public final class ObjectArrayWrapper extends ArrayBase implements Iterable, Serializable {
    public final Object[] items;

    public ObjectArrayWrapper(Object... objectArray) {
        super(0);
        // Shallow clone: later writes to the caller's array don't show here, but changes inside
        // shared elements still do.
        objectArray = (Object[]) objectArray.clone();
        this.items = objectArray;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Requires exactly this class; null and any other type are unequal.
        if (object != null && ObjectArrayWrapper.class == object.getClass()) {
            ObjectArrayWrapper other = (ObjectArrayWrapper) object;
            return Arrays.deepEquals(this.items, other.items);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Built on deepHashCode to match deepEquals; the +31 offset is the same for every
        // instance, so equal wrappers still hash equally.
        return Arrays.deepHashCode(this.items) + 31;
    }

    @Override
    public final Iterator iterator() {
        return new ArrayIterator(this.items);
    }

    @Override
    public final Spliterator spliterator() {
        // 16 is Spliterator.ORDERED; this factory also reports SIZED and SUBSIZED.
        return Spliterators.spliterator(this.items, 16);
    }

    @Override
    public final String toString() {
        return Arrays.toString(this.items);
    }
}
