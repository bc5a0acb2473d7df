/*
 * A Number that keeps its value as the original string. Each accessor parses that string again on
 * every call. Equality and hashing compare the strings, so "1" and "1.0" are not equal even though
 * they are the same number.
 */
package unnamed;

public final class StringNumber extends Number {
    public final String value;

    public StringNumber(String value) {
        this.value = value;
    }

    @Override
    public final double doubleValue() {
       // A string that cannot be parsed throws NumberFormatException here and in floatValue.
       return Double.parseDouble(value);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StringNumber)) return false;
        StringNumber number = (StringNumber) o;
       return value.equals(number.value);
    }

    @Override
    public final float floatValue() {
       return Float.parseFloat(value);
    }

    @Override
    public final int hashCode() {
       return value.hashCode();
    }

    @Override
    public final int intValue() {
       // Tries int first, then long cast to int, which keeps the low 32 bits; for example,
       // "4294967297" gives 1. Any other form goes to NumberParser.
       String value = this.value;
        try {
           return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            try {
                long parsed = Long.parseLong(value);
               return (int) parsed;
            } catch (NumberFormatException e2) {
               return NumberParser.parse(value).intValue();
            }
        }
    }

    @Override
    public final long longValue() {
       // Strings that Long.parseLong rejects, such as "1.5" or ones out of long range, are handled
       // by NumberParser.
       String value = this.value;
        try {
           return Long.parseLong(value);
        } catch (NumberFormatException e) {
           return NumberParser.parse(value).longValue();
        }
    }

    @Override
    public final String toString() {
       // Returns the stored string unchanged, so it round-trips exactly.
       return value;
    }
}
