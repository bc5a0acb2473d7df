/*
 * Growable list of primitive longs kept in array Y, of which only the first Z slots are in use.
 * Values are boxed as Long at the List boundary, and c reads a slot without boxing. Every mutating
 * method calls the inherited a() before changing anything, and i0 is a shared empty instance built
 * with the flag false. Bounds checks go through f, which reports bad indexes via at0.l.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class yh5 extends dg5 implements RandomAccess, sh5, qi5 {
    /**
     * Shared zero-length array used by the empty instance and by i when it is asked for capacity
     * 0.
     */
    public static final long[] h0 = new long[0];
    public static final yh5 i0;
    /**
     * Backing array; it may be longer than Z, and slots past Z are ignored.
     */
    public long[] Y;
    public int Z;

    @Override
    public final boolean add(Object value) {
        e(((Long) value).longValue());
        return true;
    }

    @Override
    public final boolean addAll(Collection collection) {
        a();
        collection.getClass();
        // Other collection types go through the inherited element-by-element path. Another yh5 is
        // copied in one System.arraycopy.
        if (!(collection instanceof yh5)) {
            return super.addAll(collection);
        }
        yh5 other = (yh5) collection;
        int otherSize = other.Z;
        if (otherSize == 0) {
            return false;
        }
        int currentSize = this.Z;
        // Rejects sums that would overflow an int. For example, Z = Integer.MAX_VALUE - 5 plus 10
        // more elements throws OutOfMemoryError instead of wrapping to a negative size.
        if (Integer.MAX_VALUE - currentSize < otherSize) {
            throw new OutOfMemoryError();
        }
        int newSize = currentSize + otherSize;
        long[] values = this.Y;
        // Grows to exactly the new size, with no spare room.
        if (newSize > values.length) {
            this.Y = Arrays.copyOf(values, newSize);
        }
        System.arraycopy(other.Y, 0, this.Y, this.Z, other.Z);
        this.Z = newSize;
        modCount++;
        return true;
    }

    @Override
    public final boolean contains(Object value) {
        return indexOf(value) != -1;
    }

    public final long c(int index) {
        f(index);
        return this.Y[index];
    }

    @Override
    public final Object get(int index) {
        f(index);
        return Long.valueOf(this.Y[index]);
    }

    @Override
    public final int indexOf(Object value) {
        // Only Long matches, so an Integer 5 is not found even when 5L is stored.
        if (!(value instanceof Long)) {
            return -1;
        }
        long longValue = ((Long) value).longValue();
        int count = this.Z;
        for (int index = 0; index < count; index++) {
            if (this.Y[index] == longValue) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public final yh5 i(int capacity) {
        if (capacity >= this.Z) {
            return new yh5(capacity == 0 ? h0 : Arrays.copyOf(this.Y, capacity), this.Z, true);
        }
        wn3.b();
        return null;
    }

    public final void e(long value) {
        a();
        int count = this.Z;
        long[] values = this.Y;
        if (count == values.length) {
            // New capacity is the larger of length * 3 / 2 + 1 and 10. For example, 0 grows to 10,
            // 10 to 16 and 16 to 25.
            int capacity = Math.max((values.length * 3) / 2 + 1, 10);
            long[] grown = new long[capacity];
            System.arraycopy(this.Y, 0, grown, 0, this.Z);
            this.Y = grown;
        }
        long[] target = this.Y;
        int position = this.Z;
        this.Z = position + 1;
        target[position] = value;
    }

    public final void f(int index) {
        if (index < 0 || index >= this.Z) {
            at0.l(fg5.a(this.Z, index, (byte) 13, "Index:", ", Size:"));
        }
    }

    @Override
    public final void add(int index, Object value) {
        long longValue = ((Long) value).longValue();
        a();
        // index may equal Z, which appends at the end.
        if (index < 0 || index > this.Z) {
            at0.l(fg5.a(this.Z, index, (byte) 13, "Index:", ", Size:"));
            return;
        }
        long[] values = this.Y;
        if (this.Z < values.length) {
            System.arraycopy(values, index, values, index + 1, this.Z - index);
        } else {
            // When full, the old contents are copied into the larger array in two pieces, leaving
            // a gap at index for the new value.
            long[] grown = new long[Math.max((values.length * 3) / 2 + 1, 10)];
            System.arraycopy(this.Y, 0, grown, 0, index);
            System.arraycopy(this.Y, index, grown, index + 1, this.Z - index);
            this.Y = grown;
        }
        this.Y[index] = longValue;
        this.Z++;
        modCount++;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof yh5)) {
            return super.equals(other);
        }
        yh5 otherList = (yh5) other;
        if (this.Z != otherList.Z) {
            return false;
        }
        long[] otherValues = otherList.Y;
        // Compares element by element over the first Z slots only, so differing unused capacity
        // does not matter.
        for (int index = 0; index < this.Z; index++) {
            if (this.Y[index] != otherValues[index]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = 1;
        for (int index = 0; index < this.Z; index++) {
            long value = this.Y[index];
            byte[] bytes = rh5.a;
            // Matches the List.hashCode formula with Long.hashCode for each element. For example,
            // [1L] gives 31 * 1 + 1 = 32.
            hash = (hash * 31) + ((int) (value ^ (value >>> 32)));
        }
        return hash;
    }

    @Override
    public final Object remove(int index) {
        a();
        f(index);
        long[] values = this.Y;
        long removed = values[index];
        int count = this.Z;
        // Removing the last element needs no shift; only Z drops.
        if (index < count - 1) {
            System.arraycopy(values, index + 1, values, index, (count - index) - 1);
        }
        this.Z--;
        modCount++;
        return Long.valueOf(removed);
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        a();
        if (toIndex < fromIndex) {
            at0.l("toIndex < fromIndex");
            return;
        }
        // Shifts the tail down over the removed span. For example, with Z = 5, fromIndex 1 and
        // toIndex 3, elements 3 and 4 move to slots 1 and 2 and Z becomes 3.
        System.arraycopy(this.Y, toIndex, this.Y, fromIndex, this.Z - toIndex);
        this.Z -= toIndex - fromIndex;
        modCount++;
    }

    @Override
    public final Object set(int index, Object value) {
        long longValue = ((Long) value).longValue();
        a();
        f(index);
        long[] values = this.Y;
        long previous = values[index];
        values[index] = longValue;
        return Long.valueOf(previous);
    }

    @Override
    public final int size() {
        return this.Z;
    }

    static {
        i0 = new yh5(h0, 0, false);
    }

    public yh5(long[] values, int count, boolean mutable) {
        super(mutable);
        this.Y = values;
        this.Z = count;
    }
}
