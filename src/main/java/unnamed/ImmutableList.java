/*
 * A read-only random-access list base whose subclasses supply get and size. Search, equality,
 * hashing, copying and iteration are built only on those two methods. Every mutator throws
 * UnsupportedOperationException. Empty results share RegularImmutableList.EMPTY and one empty
 * iterator, and a sublist is a view created through ImmutableSubList.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends AbstractCollection2 implements List, RandomAccess {
    /**
     * This shared iterator is returned by listIterator for every empty list, so empty lists create
     * no new iterator.
     */
    public static final ImmutableListIterator EMPTY_ITERATOR = new ImmutableListIterator(RegularImmutableList.EMPTY, 0);

    public ImmutableList(int capacity) {
        super(capacity);
    }

    public static RegularImmutableList fromArray(Object[] array, int numElements) {
        // Zero elements always give the shared EMPTY list. Otherwise only the first numElements
        // entries of the array count as elements.
        return numElements == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(array, numElements);
    }

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    @Override
    public final boolean equals(Object other) {
        List list;
        int size;
        int index;
        if (other == this) {
            return true;
        }
        if (!(other instanceof List)) {
            return false;
        }
        list = (List) other;
        size = this.size();
        if (size != list.size())
            return false;
        // RandomAccess lists are compared by index. Other lists are walked with iterators, so a
        // linked list is not read by repeated get calls.
        if ((list instanceof RandomAccess)) {
            for (index = 0; index < size; index++) {
                Object thisVal = get(index);
                Object otherVal = list.get(index);
                // Two elements match if they are the same reference or equals returns true. A null
                // on this side matches only a null.
                if (thisVal != otherVal && (thisVal == null || !thisVal.equals(otherVal))) {
                    return false;
                }
            }
            return true;
        }

        ImmutableListIterator listThisIter = listIterator(0);
        Iterator list2Iter = list.iterator();
        while (true) {
            if (!listThisIter.hasNext()) {
                // The sizes already matched, so this can differ only if the other list's iterator
                // gives a count that does not match its size().
                return !list2Iter.hasNext();
            }
            if (!list2Iter.hasNext()) {
                return false;
            }
            Object thisVar = listThisIter.next();
            Object thatVar = list2Iter.next();
            if (thisVar != thatVar && (thisVar == null || !thisVar.equals(thatVar))) {
                return false;
            }
        }
    }

    @Override
    public int copyInto(Object[] destination) {
        int size = this.size();
        for (int i = 0; i < size; i++) {
            // Copying starts at destination index 0, and the returned count equals size(). The
            // destination must have at least size() slots, or ArrayIndexOutOfBoundsException is
            // thrown.
            destination[i + 0] = this.get(i);
        }
        return size + 0;
    }

    @Override
    public final int hashCode() {
        int hash = 1;
        int size = this.size();
        for (int i = 0; i < size; i++) {
            // This uses the List.hashCode formula. For elements with hashes 2 and 3 it gives
            // (31*1+2)*31+3 = 1026.
            hash = hash * 31 + this.get(i).hashCode();
        }
        return hash;
    }

    @Override
    public final int indexOf(Object object) {
        // A null argument returns -1 without any scan.
        if (object == null)
            return -1;
        int size = size();
        for (int i = 0; i < size; i++)
            if (object.equals(get(i)))
                return i;
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final int lastIndexOf(Object object) {
        if (object == null)
            return -1;
        // The scan runs from the end, so the highest matching index is returned first.
        int index = size() - 1;
        while (index >= 0) {
            if (object.equals(get(index)))
                return index;
            index--;
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        // A full range returns this list and an empty range returns EMPTY. Any other range returns
        // a view. For example, on size 5, (1, 4) gives a view of 3 elements starting at index 1.
        Preconditions.checkFromToIndex(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        if (length == size()) {
            return this;
        }
        if (length == 0) {
            return RegularImmutableList.EMPTY;
        }
        return new ImmutableSubList(this, fromIndex, length);
    }

    @Override
    public final ImmutableListIterator listIterator(int index) {
        // The index may equal size(). The empty-list shortcut applies only after the bounds check
        // passes.
        Preconditions.checkPositionIndex(index, size());
        if (isEmpty())
            return EMPTY_ITERATOR;
        return new ImmutableListIterator(this, index);
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }
}
