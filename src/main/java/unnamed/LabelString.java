/*
 * Wraps a string that toString returns unchanged; a shared ValueBox built from 0 is created at
 * class load.
 */
package unnamed;

public final class LabelString {

    public static final ValueBox zero;

    public final String value;

    static {
        zero = ValueFactory.of(0);
    }

    public LabelString(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
