/*
 * Static helpers for copying values, substituting defaults for empty ones, and comparing numbers.
 * isEmptyValue decides emptiness for both replaceIfEmpty and orElseGet. deepCopy tries an array
 * copy first, then clone, then a serialization round trip.
 */
package unnamed;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Objects;
import java.util.function.Supplier;

public abstract class ObjectUtils {
    /**
     * An array gets a new array of the same component type, but its elements are copied by
     * reference, so nested arrays or objects stay shared. A non-array is cloned by reflection if
     * Cloneable, or sent through bytes if Serializable; null or any other object yields null.
     */
    public static Object deepCopy(Object obj) {
        Object baseResult = null;
        if (obj != null && ArrayChecks.isArray(obj)) {
            Class<?> type = obj.getClass();
            Class<?> componentType = type.getComponentType();
            if (componentType.isPrimitive()) {
                // Primitive arrays cannot be cast to Object[], so copy element by element
                int length = Array.getLength(obj);
                baseResult = Array.newInstance(componentType, length);
                // Counts down from length - 1 to 0. Array.get boxes each primitive and Array.set
                // unboxes it into the new array.
                while (true) {
                    length--;
                    if (length < 0) {
                        break;
                    }
                    Array.set(baseResult, length, Array.get(obj, length));
                }
            } else {
                baseResult = ((Object[]) obj).clone();
            }
        }
        if (baseResult == null) {
            if (obj instanceof Cloneable) {
                return ReflectionCalls.invoke(obj, "clone");
            }
            if (obj instanceof Serializable) {
                byte[] bytes = ByteSerializer.serialize(obj);
                return ByteSerializer.deserialize(bytes);
            }
            return null;
        }
        return baseResult;
    }

    public static Object replaceIfEmpty(Object obj, Integer num) {
        if (isEmptyValue(obj)) {
            // The Integer is returned only for empty input; any other value, including 0, comes
            // back unchanged.
            return num;
        }
        return obj;
    }

    public static Object orElseGet(Object obj, Supplier supplier) {
        if (isEmptyValue(obj)) {
            // The supplier runs only when the value is empty.
            return supplier.get();
        }
        return obj;
    }

    public static boolean looseEquals(Object a, Object b) {
        if ((a instanceof Number) && (b instanceof Number)) {
            Number num1 = (Number) a;
            Number num2 = (Number) b;
            // BigDecimal pairs compare by numeric value, so 1.0 and 1.00 match even though
            // BigDecimal.equals says they differ. Other numbers use equals, so Integer 1 and Long
            // 1 differ.
            if ((num1 instanceof BigDecimal) && (num2 instanceof BigDecimal)) {
                BigDecimal bd1 = (BigDecimal) num1;
                BigDecimal bd2 = (BigDecimal) num2;
                return bd1 == bd2 || bd1.compareTo(bd2) == 0;
            }
            return num1.equals(num2);
        }
        return Objects.equals(a, b);
    }

    public static boolean isEmptyValue(Object value) {
        if (value == null) return true;
        // Also counts as empty any object whose equals returns true for null.
        if (value.equals(null)) return true;
        return false;
    }
}
