/*
 * Static helpers that wrap a boolean, int or object in a new mutable holder; booleans are stored
 * as an int, with true as 1 and false as 0.
 */
package unnamed;

public abstract class ValueFactory {
    public static final BooleanHolder fromBoolean(boolean value) {
        BooleanHolder result = new BooleanHolder();
        result.value = value ? 1 : 0;
        return result;
    }

    public static final IntHolder fromInt(int value) {
        IntHolder result = new IntHolder();
        result.value = value;
        return result;
    }

    public static final ObjectHolder fromObject(Object value) {
        ObjectHolder result = new ObjectHolder();
        result.value = value;
        return result;
    }
}
